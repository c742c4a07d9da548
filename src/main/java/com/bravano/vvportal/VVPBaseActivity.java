/*
 * Base for the app's activities; it counts started activities to detect when the app moves between
 * foreground and background and reports those moves to statistics. onCreate flags what kind of
 * screen this is using instanceof. onStart and onStop adjust a static counter, skipping the
 * welcome screen, and call the study-statistics hooks unless an ad activity is showing. A start
 * whose orientation differs from the last recorded one does not trigger the return-from-background
 * actions.
 */
package com.bravano.vvportal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.fragment.dialog.AppAdActivity;
import com.bravano.vvportal.interfaces.AlertBtnClickAdapter;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public abstract class VVPBaseActivity extends AppCompatActivity {

    /**
     * Number of started non-welcome activities across all subclasses. When onStop brings it to 0,
     * the last one has stopped; when onStart sees 0, the app is coming back.
     */
    private static int appCount = 0;

    // 对应3大阅读器页面
    private boolean isEpub, isPdf, isMedia;
    // 对应页面 启动、浏览器、微库、课程考试
    private boolean isWelcome, isBrowser, isMicroLib, isCourseExam;
    // 创建时是否没有保存的实例状态
    private boolean noSaveInstance;

    // 广告状态
    private boolean isAd;

    protected static int curOri;
    /**
     * The value -1 means no orientation has been recorded yet, and onStart treats it as a match.
     */
    protected static int lastOri = -1;
    /**
     * Set in onStart of an AppAdActivity and cleared in its onStop; while it is true, no activity
     * calls the study-statistics hooks.
     */
    protected static boolean adIsShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first matching type is flagged, because the chain stops at the first instanceof
        // that succeeds.
        if (this instanceof WelcomeActivity) {
            isWelcome = true;
        } else if (this instanceof EPubXActivity) {
            isEpub = true;
        } else if (this instanceof BookActivity) {
            isPdf = true;
        } else if (this instanceof MultimediaActivity) {
            isMedia = true;
        } else if (this instanceof MicroLibActivity) {
            isMicroLib = true;
        } else if (this instanceof BrowserActivity) {
            isBrowser = true;
        } else if (this instanceof CourseExamActivity) {
            isCourseExam = true;
        } else if (this instanceof AppAdActivity) {
            isAd = true;
        }

        if (savedInstanceState == null) {
            noSaveInstance = true;
        } else {
            noSaveInstance = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isWelcome) {
            appCount--;

            // Reaching 0 means no tracked activity is started; appStop is skipped while toOtherAct
            // is set.
            if (appCount == 0) {
                if (!VVPApplication.instance.toOtherAct) {
                    StatisticWorker.appStop();
                }
            }
        }

        // Checked before isAd resets adIsShow below, so the ad activity's own stop does not call
        // doStudyStaStop.
        if (!adIsShow) {
            try {
                doStudyStaStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isAd) {
            adIsShow = false;
        }
    }

    // 子类回调
    protected void doStudyStaStop() {
    }

    // 子类回调
    protected void doStudyStaStart() {
    }

    @Override
    protected void onStart() {
        super.onStart();


        VVPBaseActivity.curOri = getResources().getConfiguration().orientation;

        if (isAd) {
            adIsShow = true;
        }

        if (!isWelcome) {

            // The first-install flag is consumed here. onAppStartFromSleep runs, but the appStart
            // statistics and the lastOri update are skipped on this start.
            if (VVPApplication.instance.firstAppInstall) {

                VVPApplication.instance.firstAppInstall = false;
                // 本地记录程序由休眠状态回到运作状态
                onAppStartFromSleep();
            } else {
                // Example: on the first tracked start (lastOri -1), or with the orientation
                // unchanged, and with appCount 0, the app is treated as returning from background;
                // a changed orientation skips all of this.
                if (curOri == lastOri || lastOri == -1) {
                    if (appCount == 0) {

                        // 从别的应用或者同个应用的其他Act返回(不需要弹出广告)
                        if (VVPApplication.instance.toOtherAct) {
                            // toOtherAct is consumed once: the next return clears it and skips the
                            // statistics, the point action and the sleep callback.
                            VVPApplication.instance.toOtherAct = false;
                        } else {
                            StatisticWorker.appStart();

                            // 前后台切换动作
                            PointIntentService.handleBPAction(2, 0L);

                            // 本地记录程序由休眠状态回到运作状态
                            onAppStartFromSleep();
                        }
                    }
                }
                lastOri = curOri;
            }

            // Incremented after the checks, so they see the count from before this activity
            // started.
            appCount++;
        }

        // 对openApp做本地空处理
        if (TextUtils.isEmpty(VVPApplication.instance.appInfo.openAppId) || VVPApplication.instance.appInfo.openAppId.startsWith("-1")) {
            VVPApplication.instance.appInfo.openAppId = VVPApplication.instance.appInfo.appToken + "_" + System.currentTimeMillis();
        }

        if (!adIsShow) {
            try {
                doStudyStaStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 本地记录程序由休眠状态回到运作状态
     */
    protected void onAppStartFromSleep() {
    }

    public void showPermissionDialog(int stringId, Context context, List<String> permissions, final RequestExecutor executor) {
        // The dialog uses the tag PERMISSION and the given string resource; executor.execute
        // resumes the permission request only when the positive button is clicked.
        DialogFragmentWorker.showPermissionDialog(getSupportFragmentManager(), "PERMISSION", getString(stringId), new AlertBtnClickAdapter() {
            @Override
            public void onAlertPosClick(String tag, View v) {
                executor.execute();
            }
        });
    }

}
