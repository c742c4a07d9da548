/*
 * Turns a user action into points by the assignment rules in AppInfo, stores the earned amounts as
 * PointRecord rows, then tries to upload every stored record. handleBPAction starts the service
 * with an action and a duration. onHandleIntent requires assignments to be enabled and a non-guest
 * member, then runs doAssignment for each assignment bound to that action, inserts the results and
 * calls uploadPoint. All of this uses one database opened before the work and closed in finally.
 * doAssignment keeps per-user progress in an AssignmentAction row that it reads and writes back on
 * each call.
 */
package com.bravano.vvportal.point;

import android.app.IntentService;
import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.AssignmentActionDAO;
import com.bravano.vvportal.database.dao.bookshelf.PointRecordDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.model.AssignmentAction;
import com.bravano.vvportal.database.model.PointRecord;
import com.bravano.vvportal.datasource.bean.AppInfoBean.AssignmentBean;
import com.bravano.vvportal.entity.AppInfo;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 用户积分：按任务（assignment）规则把动作换算成积分，记录到 point_record，再通过 UABP 接口上传
 */
public class PointIntentService extends IntentService {

    public PointIntentService() {
        super("PointIntentService");
    }

    /**
     * @param action 任务动作 AssignmentBean.Action
     * @param time   计时类任务（浏览）的时长，秒；其他任务为 0
     */
    public static void handleBPAction(int action, long time) {
        Intent intent = new Intent(VVPApplication.instance, PointIntentService.class);
        intent.putExtra("KEY_ACTION", action);
        intent.putExtra("KEY_TIME", time);
        VVPApplication.instance.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AppInfo appInfo = VVPApplication.instance.appInfo;
        Member member = VVPApplication.instance.member;
        if (appInfo == null || !appInfo.assignmentEnable() || member == null || member.isGuest()) {
            return;
        }
        int action = intent.getIntExtra("KEY_ACTION", -1);
        long time = intent.getLongExtra("KEY_TIME", 0L);

        BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
        try {
            List<PointRecord> records = new ArrayList<>();
            if (appInfo.assignmentList != null) {
                for (AssignmentBean bean : appInfo.assignmentList) {
                    if (bean.action != action) continue;
                    int bp = doAssignment(dbmp, bean, member.id, time);
                    if (bp > 0) {
                        records.add(new PointRecord(member.id, bp, bean.id));
                    }
                }
            }
            if (!records.isEmpty()) {
                PointRecordDAO.getInstance().insert(dbmp, records);
            }
            // Runs even when nothing new was earned, so records left from an earlier offline or
            // failed upload are sent again.
            uploadPoint(dbmp);
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    /**
     * 计算本次动作获得的积分并更新任务动作记录
     */
    private int doAssignment(BookshelfDBMP dbmp, AssignmentBean bean, int userId, long time) {
        // Assignments whose limited time window is not free and not currently allowed earn
        // nothing, and their progress row is left untouched.
        if (bean.limitTimeBean != null && !bean.limitTimeBean.isTimeFree() && !bean.limitTimeBean.canDo()) {
            return 0;
        }
        AssignmentAction aa = AssignmentActionDAO.getInstance().query(dbmp, bean.id, userId);
        long now = System.currentTimeMillis();

        // 每日任务跨天重新计
        if (bean.isDaily() && !isSameDay(aa.time, now)) {
            aa.count = 0;
            aa.timeLast = 0;
            aa.timeLastCount = 0;
            aa.pointLast = 0;
        }
        boolean once = bean.type == AssignmentBean.Type.ONECE;
        // For once-only tasks timeLastCount counts rewarded calls, so a single earlier reward
        // blocks every later one.
        if (once && aa.timeLastCount > 0) {
            return 0;
        }

        // A freq below 1 is raised to 1 so it never divides by zero; without a finishedBpBean each
        // reward is worth 0 points.
        int freq = bean.finishedBpBean != null ? Math.max(1, bean.finishedBpBean.freq) : 1;
        int bpUnit = bean.finishedBpBean != null ? bean.finishedBpBean.bp : 0;
        int times;
        if (bean.isTimeFreq()) {
            // 每浏览 freq 分钟得一次积分，余下时长累计
            long unit = freq * 60L;
            aa.timeLast += time;
            // Example: freq 5 gives a 300 s unit; 250 s stored plus 130 s now makes 380 s, so
            // times is 1 and 80 s carry over to the next call.
            times = (int) (aa.timeLast / unit);
            aa.timeLast = aa.timeLast % unit;
        } else {
            // 每完成 freq 次得一次积分
            aa.count++;
            // Example: with freq 3, only the third, sixth and later multiples of three calls earn
            // a reward.
            times = aa.count % freq == 0 ? 1 : 0;
        }
        if (once) {
            times = Math.min(times, 1);
        }

        int bp = times * bpUnit;
        if (bean.limitBpBean != null && bean.limitBpBean.isLimit()) {
            // Clamps to what is left under the limit: limit 50, 40 already gained and 20 earned
            // gives 10; at or past the limit the result is 0.
            bp = Math.max(0, Math.min(bp, bean.limitBpBean.limit - aa.pointLast));
        }
        if (bp > 0) {
            aa.pointLast += bp;
            aa.timeLastCount++;
        }
        // The time stamp is stored even when nothing was earned, and the next call's same-day
        // check reads it.
        aa.time = now;
        AssignmentActionDAO.getInstance().update(dbmp, aa);
        return bp;
    }

    /**
     * 上传未提交的积分记录，成功后 parseUABP 清空 point_record
     */
    private void uploadPoint(final BookshelfDBMP dbmp) {
        List<PointRecord> list = PointRecordDAO.getInstance().query(dbmp);
        // Without records or network nothing is sent, and the rows stay for a later call.
        if (list.isEmpty() || !RequestWorker.networkIsAvailable()) {
            return;
        }
        try {
            RequestWorker.getUAPBP(list).subscribe(pair -> ResponseWorker.parseUABP(dbmp, pair.first, pair.second), LogTool::error);
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    private boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        // Compares calendar days in the default time zone, so midnight starts a new day, not a
        // 24-hour span.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
