/*
 * Runs in-app payments for recharges and purchases. Each payment asks the server for an order on
 * the shared apiService executor, parses the reply into a PayEntity while the bookshelf database
 * is open, and stores or deletes the pending order row through PayDAO. Recharge outcomes go out as
 * EventBus events, while purchase outcomes go out as local broadcasts (sendPaySuccess,
 * sendPayConfirm and sendPayFail also post EventBus events). Purchases branch on payWay and
 * payOrderStatus into a direct server payment, a wallet check, an already-paid shortcut, or a
 * stored order that wxPay or alipay can finish. After payment, the buy list is fetched again so
 * local authorization matches the server, and the remaining helpers compute period and lesson
 * authorization or toggle progress dialogs by fragment tag.
 */
package com.bravano.vvportal.alipay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.fragment.dialog.CommonProgressDialog;
import com.bravano.vvportal.fragment.dialog.PayProgressDialog;
import com.bravano.vvportal.goods.bean.PeriodGoodsBuyRecord;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recharge.RechargeCoin;
import com.bravano.vvportal.util.BroadcastTool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 支付总管理
 */
public class PayUtil {

    /**
     * 充值
     *
     * 请求支付信息
     *
     * @param payChannel 支付渠道
     * @param rechargeCoin 要充值的项
     */
    public static void payStartForRecharge(final int payChannel, final RechargeCoin rechargeCoin) {
        // The request is started from an apiService task, not the caller's thread. A thrown
        // exception and an error callback both end in failPayEvent, so EventBus listeners hear
        // about a failure either way.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getPayOrderInfoForRecharge(payChannel, rechargeCoin.id,
                        new VVPRequestCallback() {
                            @Override
                            public void onError(Throwable e) {
                                failPayEvent();
                            }

                            @Override
                            public void onResponse(String result, Map<String, String> headers) {
                                parsePayOrderInfoForRecharge(result, headers, rechargeCoin);
                            }
                        });
            } catch (Exception e) {
                failPayEvent();
                e.printStackTrace();
            }
        });
    }

    /**
     * 充值
     *
     * 处理返回的支付信息
     */
    private static void parsePayOrderInfoForRecharge(final String result, final Map<String, String> headers,
                                                     final RechargeCoin rechargeCoin) {
        // Parsing is queued as a new apiService task rather than run on the callback's thread. The
        // database opened here is closed in finally whatever the parse does.
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                PayEntity entity = com.bravano.vvportal.network.ResponseWorker.parsePayOrderInfoForRecharge(bookshelfDBMP, result, headers, rechargeCoin);
                // For a recharge, payOrderStatus 2 counts as unusable: that row is deleted and a
                // failure posted, the same as a null parse result. Every other status is stored
                // and announced through PayOrderInfoSuccessEvent.
                if (entity != null && entity.payOrderStatus != 2) {
                    PayDAO.getInstance().insertPayOrder(bookshelfDBMP, entity);
                    successPayOrderInfo(entity);
                } else {
                    if (null != entity) {
                        PayDAO.getInstance().deletePayOrderByItem(bookshelfDBMP, entity);
                    }
                    failPayEvent();
                }
            } catch (Exception e) {
                // Exceptions from parsing or the DAO also end as failPayEvent; nothing is logged
                // on this path.
                failPayEvent();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * 购买支付
     *
     * @param fragmentManager activity提供
     * @param payWay 支付方式
     * @param payType 支付主类型
     * @param bookId 项目ID 书/期刊
     * @param type 类型
     * @param bookName 项目名称
     * @param author 作者
     * @param categoryName 分类名
     * @param coverPath 封面
     * @param lessonIds 课程id
     */
    public static void payStart(final FragmentManager fragmentManager,
                                final String payWay,
                                final int payType,
                                final int bookId,
                                final String bookIdentifier,
                                final int type,
                                final int categoryId,
                                final String categoryIdentifier,
                                final int comId,
                                final PeriodGoods periodGoods,
                                final String bookName,
                                final String author,
                                final String categoryName,
                                final String coverPath,
                                final int organization_id,
                                final String lessonIds,
                                final int course_id,
                                final boolean isThink) {

        // The dialog is shown before the login check, so even the early not-logged-in return
        // leaves it on screen until hidePayProgressDialog is called.
        showPayProgressDialog(fragmentManager);

        // 检查用户是否登录
        if (VVPApplication.instance.member == null) {
            // Error code 0 is the generic code. The only other value sent comes from wallet
            // verification in handlePayEntity.
            sendGetOrderInfoFail(0);
            return;
        }

        // 请求支付信息
        VVPApplication.instance.apiService.execute(() -> {
            try {
                // periodGoods.id is read here, so periodGoods must be non-null. A null would throw
                // inside this task, and the catch below turns it into a failure broadcast.
                RequestWorker.getPayOrderInfoForPay(
                        payWay,
                        payType,
                        bookId,
                        type,
                        periodGoods.id,
                        organization_id,
                        new VVPRequestCallback() {
                    @Override
                    public void onResponse(String result, Map<String, String> headers) {
                        // The purchase context is forwarded unchanged to the parser; the resulting
                        // entity's id, type, companyId and identifier are what
                        // handlePaySuccessAndDuplicate later writes to the bookshelf.
                        parsePayOrderInfoForPay(result, bookId, bookIdentifier, type, categoryId, categoryIdentifier, comId, periodGoods, bookName, author, categoryName, coverPath, organization_id, headers, lessonIds, course_id, isThink);
                    }
                    @Override
                    public void onError(Throwable error) {
                        sendGetOrderInfoFail(0);
                    }
                }, lessonIds, course_id, isThink);
            } catch (Exception e) {
                LogTool.error(e);
                sendGetOrderInfoFail(0);
            }
        });
    }

    /**
     * 购买支付
     *
     * 处理返回的支付信息
     */
    private static void parsePayOrderInfoForPay(final String result,
                                                final int bookId,
                                                final String bookIdentifier, final int type,
                                                final int categoryId,
                                                final String categoryIdentifier,
                                                final int comId,
                                                final PeriodGoods periodGoods,
                                                final String bookName,
                                                final String author,
                                                final String categoryName,
                                                final String coverPath,
                                                final int organization_id,
                                                final Map<String, String> headers,
                                                final String lessonIds,
                                                final int course_id, boolean isThink) {
        // Like the recharge path, purchase parsing is its own apiService task with its own
        // database handle, closed in finally.
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                PayEntity entity = com.bravano.vvportal.network.ResponseWorker.parsePayOrderInfo(
                        bookshelfDBMP, result,
                        bookId,
                        bookIdentifier,
                        type,
                        categoryId,
                        categoryIdentifier,
                        comId, periodGoods,
                        bookName,
                        author,
                        categoryName,
                        coverPath,
                        organization_id,
                        headers,
                        lessonIds,
                        course_id, isThink);
                // A null entity and any exception take the same route: the pending row matching
                // comId, bookId, period id and type is deleted, then code 0 is broadcast.
                if (entity != null) {
                    handlePayEntity(bookshelfDBMP, entity, bookId, type, comId, periodGoods);
                } else {
                    handleError(bookId, type, comId, periodGoods, bookshelfDBMP);
                }
            } catch (Exception e) {
                LogTool.error(e);
                handleError(bookId, type, comId, periodGoods, bookshelfDBMP);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Overload for the generic failure code 0.
     */
    private static void handleError(int bookId, int type, int comId, PeriodGoods periodGoods, BookshelfDBMP bookshelfDBMP) {
        handleError(bookId, type, comId, periodGoods, bookshelfDBMP, 0);
    }

    /**
     * The matching local order row is deleted before the failure is broadcast, so a failed attempt
     * does not leave a pending row behind.
     */
    private static void handleError(int bookId, int type, int comId, PeriodGoods periodGoods, BookshelfDBMP bookshelfDBMP, int workErrorCode) {
        PayDAO.getInstance().deletePayOrderById(bookshelfDBMP, comId, bookId, periodGoods.id, type);
        sendGetOrderInfoFail(workErrorCode);
    }

    /**
     * The order of the checks matters. payWay 2 is tested first, so such an order is paid through
     * the server even when its status is 2. For the other ways, status 2 is reported as a
     * duplicate success. payWay 3 needs a wallet check first, and anything else is stored and
     * broadcast with PAY_BC_GET_ORDER_INFO_SUCCESS.
     */
    private static void handlePayEntity(BookshelfDBMP bookshelfDBMP, PayEntity entity, int bookId, int type, int comId, PeriodGoods periodGoods) throws UnsupportedEncodingException, JSONException {
        // Shared error handler for both observables below: any error they emit becomes handleError
        // with code 0.
        Consumer<Throwable> thConsumer = th -> handleError(bookId, type, comId, periodGoods, bookshelfDBMP);

        if (entity.payWay == 2) {
            RequestWorker.pay(entity).subscribe(pair -> {
                // Only a parsePay result of 1 counts as paid. Then the row is removed, purchases
                // are resynced, and success is broadcast with isDuplicate false.
                if (ResponseWorker.parsePay(pair.first, pair.second) == 1) {
                    handlePaySuccessAndDuplicate(bookshelfDBMP, entity);
                    sendPaySuccess(entity, false);
                } else {
                    handleError(bookId, type, comId, periodGoods, bookshelfDBMP);
                }
            }, thConsumer);

        } else if (entity.payOrderStatus == 2) {
            handlePaySuccessAndDuplicate(bookshelfDBMP, entity);
            // isDuplicate true marks a success reached with no new payment request made here.
            sendPaySuccess(entity, true);
        } else if (entity.payWay == 3) {
            RequestWorker.verifyWallet(entity).subscribe(pair -> {
                // A result of 1 lets the order continue as created. Any other value is sent as
                // KEY_WORKER_ERROR_CODE, so a result of 5 reaches receivers as 5.
                int result = ResponseWorker.parseVerifyWallet(pair.first, pair.second);
                if (result == 1) {
                    handleOrderInfoCreated(bookshelfDBMP, entity);
                } else {
                    handleError(bookId, type, comId, periodGoods, bookshelfDBMP, result);
                }
            }, thConsumer);
        } else {
            handleOrderInfoCreated(bookshelfDBMP, entity);
        }
    }

    /**
     * The order is stored before the broadcast, so the later alipay step finds a row it can update
     * or delete.
     */
    private static void handleOrderInfoCreated(BookshelfDBMP bookshelfDBMP, PayEntity entity) {
        PayDAO.getInstance().insertPayOrder(bookshelfDBMP, entity);
        sendGetOrderInfoSuccess(entity);
    }

    /**
     * Always removes the local order row. For non-recharge entities it also refreshes the buy list
     * and adds the item to the bookshelf collection; a recharge only loses its row.
     */
    public static void handlePaySuccessAndDuplicate(BookshelfDBMP bookshelfDBMP, PayEntity entity) {
        PayDAO.getInstance().deletePayOrderByItem(bookshelfDBMP, entity);
        if (!entity.isRecharge()) {
            getBuyListSync(entity.memberId);
            DatabaseWorker.addCollSync(bookshelfDBMP,
                    entity.memberId,
                    entity.id,
                    entity.type,
                    entity.companyId,
                    entity.companyIdentifier,
                    entity.identifier,
                    null, true);
        }
    }

    /**
     * Looks the dialog up by tag first so repeated calls do not add a second dialog.
     */
    public static void showPayProgressDialog(FragmentManager fragmentManager) {
        PayProgressDialog dialog = (PayProgressDialog) fragmentManager.findFragmentByTag("FRAG_PAY_PROGRESS");
        if (dialog == null) {
            PayProgressDialog.newInstance().show(fragmentManager, "FRAG_PAY_PROGRESS");
        }
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after the
     * activity has saved its state.
     */
    public static void hidePayProgressDialog(FragmentManager fragmentManager) {
        PayProgressDialog dialog = (PayProgressDialog) fragmentManager.findFragmentByTag("FRAG_PAY_PROGRESS");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Same show-once pattern as the pay dialog but under its own tag, so the two dialogs are
     * independent.
     */
    public static void showCommonProgressDialog(FragmentManager fragmentManager) {
        CommonProgressDialog dialog = (CommonProgressDialog) fragmentManager.findFragmentByTag("FRAG_COMMON_PROGRESS");
        if (dialog == null) {
            CommonProgressDialog.newInstance().show(fragmentManager, "FRAG_COMMON_PROGRESS");
        }
    }

    public static void hideCommonProgressDialog(FragmentManager fragmentManager) {
        CommonProgressDialog dialog = (CommonProgressDialog) fragmentManager.findFragmentByTag("FRAG_COMMON_PROGRESS");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Recharge results travel only as EventBus events; purchase results mainly use the local
     * broadcasts below.
     */
    private static void successPayOrderInfo(PayEntity entity) {
        EventBus.getDefault().post(new PayOrderInfoSuccessEvent(entity));
    }

    private static void successPayEvent(PayEntity entity) {
        EventBus.getDefault().post(new PayEventSuccess(entity));
    }

    private static void failPayEvent() {
        EventBus.getDefault().post(new PayEventFail());
    }

    /**
     * KEY_WORKER_ERROR_CODE carries 0 for generic failures or the raw wallet verification result.
     */
    private static void sendGetOrderInfoFail(int workerErrorCode) {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_GET_ORDER_INFO_FAIL");
        intent.putExtra("KEY_WORKER_ERROR_CODE", workerErrorCode);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void sendGetOrderInfoSuccess(PayEntity entity) {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        intent.putExtra("KEY_PAY_ENTITY", entity);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Both channels are notified: the local broadcast carries the entity and the duplicate flag,
     * and EventBus gets PayEventSuccess with the entity.
     */
    public static void sendPaySuccess(PayEntity payEntity, boolean isDuplicate) {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_PAY_SUCCESS");
        intent.putExtra("KEY_PAY_ENTITY", payEntity);
        intent.putExtra("KEY_IS_DUPLICATE", isDuplicate);
        BroadcastTool.sendLocalBroadcast(intent);
        successPayEvent(payEntity);
    }

    /**
     * A pending confirmation also posts PayEventFail, so EventBus listeners see it as a failure;
     * only the broadcast action tells the two apart.
     */
    private static void sendPayConfirm() {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_PAY_CONFIRM");
        BroadcastTool.sendLocalBroadcast(intent);
        failPayEvent();
    }

    /**
     * Broadcasts PAY_BC_PAY_FAIL and posts PayEventFail, so listeners on either channel learn of
     * the failure.
     */
    public static void sendPayFail() {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_PAY_FAIL");
        BroadcastTool.sendLocalBroadcast(intent);
        failPayEvent();
    }

    /**
     * 检查购买错误
     * 如果有本地未删除的支付信息，则请求服务器重新获取购买信息
     */
    public static void checkBuyError() {
        // Does nothing without a logged-in member. memberId is captured before the task runs, and
        // this check uses executorService, not apiService.
        if (null != VVPApplication.instance.member) {
            final int memberId = VVPApplication.instance.member.id;
            VVPApplication.instance.executorService.execute(() -> {
                BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
                try {
                    boolean hasErrorPayOrder = PayDAO.getInstance().hasErrorPayOrder(bookshelfDBMP, memberId);
                    // A refresh is requested only when PayDAO reports an errored order for this
                    // member and the network is up. getBuyList then queues its own request.
                    if (hasErrorPayOrder && RequestWorker.networkIsAvailable()) {
                        getBuyList(memberId);
                    }
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * The success lambda opens its own database handle to parse the list for memberId; JSON errors
     * are logged and dropped. Exceptions thrown while setting up the request are only printed.
     */
    public static void getBuyListSync(final int memberId) {
        try {
            com.bravano.vvportal.network.RequestWorker.getConsumptionRecordSync().subscribe(pair -> {
                BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
                try {
                    ResponseWorker.parseBuyList(bookshelfDBMP, pair.first, memberId);
                } catch (JSONException e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            }, th -> {
                // ssl错误时重试
                if (com.bravano.vvportal.network.RequestWorker.isSSLErr(th)) {
                    getBuyListSync(memberId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are two hops: the request is issued from an apiService task, and the response is
     * parsed in a further apiService task so the network callback returns straight away.
     */
    public static void getBuyList(final int memberId) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                com.bravano.vvportal.network.RequestWorker.getConsumptionRecord(null, new VVPRequestCallback() {
                    @Override
                    public void onResponse(final String result, Map<String, String> headers) {
                        VVPApplication.instance.apiService.execute(() -> {
                            BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
                            try {
                                ResponseWorker.parseBuyList(bookshelfDBMP, result, memberId);
                            } catch (Exception e) {
                                LogTool.error(e);
                            } finally {
                                BookshelfDBM.getInstance().closeDatabase();
                            }
                        });
                    }
                    // Errors are dropped here with no retry.
                    @Override
                    public void onError(Throwable error) {
                        //do nothing
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * 用户在首页详情页，已经付费，但是手机未记录的证明，刷新服务器当前书籍的购买记录，并更新本地数据
     */
    public static void checkPayStatusInDetail(BookshelfDBMP db, int memberId, ArrayList<PeriodGoods> periodGoodsList, boolean isLogin) {
        // Skipped entirely when not logged in. Each period's payStatus in the list is compared
        // with the status PayDAO stored for the same period id.
        if (isLogin) {
            boolean isPayErr = false;
            for (PeriodGoods periodGoods : periodGoodsList) {
                int payStatus = PayDAO.getInstance().getPeriodGoodsPayStatusById(db, periodGoods.id);
                // List status 1 with local status 2 is only logged. List status 2 with local
                // status 1 is a mismatch, and one mismatch is enough for a single buy-list refresh
                // after the loop. Example: list statuses 2, 1, 2 against local 1, 1, 2 give one
                // refresh.
                if (periodGoods.payStatus == 1) {
                    if (payStatus == 2) {
                        LogTool.error(new IllegalArgumentException("server purchase false, local purchase true"));
                    }
                } else if (periodGoods.payStatus == 2) {
                    if (payStatus == 1) {
                        isPayErr = true;
                    }
                }
            }

            if (isPayErr) {
                getBuyList(memberId);
            }
        }
    }

    /**
     * 判断购买期数是否已经过期
     */
    public static boolean getPeriodAuthorizedForPurchase(long startTime, long vvp_start_time, long vvp_end_time, long teamBuyEnd, int over_status, int oto_status) {
        // Times are compared in epoch seconds. The result is false while a team buy is running,
        // not over, and now is before teamBuyEnd. Otherwise it is true when vvp_end_time equals
        // 9999999999L, or when now lies inclusively between vvp_start_time and vvp_end_time.
        // Example: start 100, end 200, now 150, no team buy gives true; now 201 gives false.
        boolean isTeamBuy = Purchase.isTeamBuy(oto_status);
        boolean isTeamBuyOver = Purchase.isTeamBuyOver(over_status);
        long now_second = System.currentTimeMillis() / 1000;
        return !(isTeamBuy && !isTeamBuyOver && now_second < teamBuyEnd)
                && (vvp_end_time == 9999999999L
                || (now_second >= vvp_start_time && now_second <= vvp_end_time));
    }

    /**
     * 检查整本/课程是否已经购买
     */
    public static Pair<Boolean, Set<String>> getGoodsPeriodAuthorizedByPeriodGoodsList(ArrayList<PeriodGoods> list) {
        // A null or empty list gives (false, empty set). Any period with authorized true sets the
        // flag, and the lesson ids of every period are merged whatever its flag, so
        // authorizedLessonSet must be non-null.
        boolean isPeriodAuthorized = false;
        Set<String> set = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            for (PeriodGoods periodGoods : list) {
                if (periodGoods.authorized) {
                    isPeriodAuthorized = true;
                }
                set.addAll(periodGoods.authorizedLessonSet);
            }
        }
        return new Pair<>(isPeriodAuthorized, set);
    }

    /**
     * Changes goods in place. The matching period gets payStatus 2, then periodAuthorized and
     * authorizedLessons are recomputed only if goods was not already authorized. The recompute
     * reads each period's authorized flag, not payStatus.
     */
    public static void setGoodsAuthorizedAfterBuySuccess(Goods goods, PeriodGoods curPeriodGoods) {
        if (goods == null || goods.periodGoodsList == null || goods.periodGoodsList.isEmpty()) return;

        if (curPeriodGoods != null) {
            PeriodGoods localPeriodGoods = findPeriodGoodsById(goods, curPeriodGoods.id);
            if (localPeriodGoods != null) {
                localPeriodGoods.payStatus = 2;
            }
        }

        if (!goods.periodAuthorized) {
            Pair<Boolean, Set<String>> periodAuthorizedPair = getGoodsPeriodAuthorizedByPeriodGoodsList(goods.periodGoodsList);
            goods.periodAuthorized = periodAuthorizedPair.first;
            goods.authorizedLessons = periodAuthorizedPair.second;
        }
    }

    /**
     * 判断一个id对应的period及其下面所有课是否已经购买
     */
    public static boolean setPeriodGoodAuthorized(PeriodGoods periodGoods) {
        //是否整本购买过
        boolean isWholeAuth = false;
        // pgbrList must be non-null. When it is empty, the lesson set is left as it was and
        // authorized becomes false. Otherwise the set is rebuilt from authorized records only, and
        // authorized is true if any authorized record isWhole. Example: an authorized non-whole
        // record with lessons a and b plus an unauthorized whole record give set {a, b} and false.
        if (!periodGoods.pgbrList.isEmpty()) {
            // 单课程购买规则
            // 清空后重新加入所有已授权课程
            periodGoods.authorizedLessonSet.clear();
            for (PeriodGoodsBuyRecord pgbr : periodGoods.pgbrList) {
                if (pgbr.authorized) {
                    // 加入所有已授权的课程
                    periodGoods.authorizedLessonSet.addAll(pgbr.lessonIdList);
                    // 整本购买过
                    if (pgbr.isWhole()) {
                        isWholeAuth = true;
                    }
                }
            }
        }
        periodGoods.authorized = isWholeAuth;
        return isWholeAuth;
    }

    /**
     * 获取Book当前期是否授权
     *
     * @param isSeriesAuthorized 丛书是否已经购买
     * @param bookId 书id
     */
    public static Pair<Boolean, Set<String>> getBookPeriodAuthorizedWithSeriesAuthorizedCheck(int bookId, boolean isSeriesAuthorized, ArrayList<String> collecBuyList, ArrayList<PeriodGoods> periodGoodsList) {
        // A series purchase, or bookId's decimal string found in collecBuyList, returns true with
        // an empty lesson set. Only otherwise is the period list checked. For example, bookId 42
        // matches the entry "42".
        boolean isPeriodAuthorized = isSeriesAuthorized
                || (collecBuyList != null && !collecBuyList.isEmpty() && collecBuyList.contains(String.valueOf(bookId)));
        Set<String> set = new HashSet<>();
        if (!isPeriodAuthorized) {
            // 验证期课程购买
            Pair<Boolean, Set<String>> pair = getGoodsPeriodAuthorizedByPeriodGoodsList(periodGoodsList);
            isPeriodAuthorized = pair.first;
            set = pair.second;
        }
        return new Pair<>(isPeriodAuthorized, set);
    }

    /**
     * Linear search that returns the first period with the id. It returns null when goods or its
     * list is null or nothing matches.
     */
    public static PeriodGoods findPeriodGoodsById(Goods goods, int id) {
        if (goods != null && goods.periodGoodsList != null) {
            for (PeriodGoods pg : goods.periodGoodsList) {
                if (pg.id == id) {
                    return pg;
                }
            }
        }
        return null;
    }

    /**
     * Two passes: isDefaultPGForUser is tried across the whole list before falling back to
     * isDefaultPGForUserOld. A null list or no match returns null.
     */
    public static PeriodGoods findDefaultPeriodGoods(ArrayList<PeriodGoods> list) throws NullException {
        PeriodGoods defaultPg = null;
        if (list != null) {
            for (PeriodGoods pg : list) {
                if (pg.isDefaultPGForUser()) {
                    defaultPg = pg;
                    break;
                }
            }
        }
        if (defaultPg == null && list != null) {
            for (PeriodGoods pg : list) {
                if (pg.isDefaultPGForUserOld()) {
                    defaultPg = pg;
                    break;
                }
            }
        }
        return defaultPg;
    }

    /**
     * Copies the server-signed order fields into a WeChat PayReq. timeStamp is turned into a
     * String because PayReq fields are strings.
     */
    public static void wxPay(PayEntity payEntity, IWXAPI iwxapi) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = payEntity.partnerId;
        req.prepayId = payEntity.prepayId;
        req.packageValue = payEntity.packageStr;
        req.nonceStr = payEntity.nonceStr;
        req.timeStamp = String.valueOf(payEntity.timeStamp);
        req.sign = payEntity.signStr;

        VVPApplication.instance.toOtherAct = true;
        iwxapi.sendReq(req);
    }

    public static void alipay(final Activity activity, final PayEntity entity) {
        // Runs on apiService because the Alipay PayTask.pay call blocks until the user finishes or
        // leaves the payment flow.
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                String orderInfo = "";

                // RSA appends the quoted sign and sign_type to paramStr, RSA2 sends paramStr
                // unchanged, and any other or null signType leaves orderInfo empty. Example:
                // paramStr a=1 with sign s becomes a=1&sign="s"&sign_type="RSA".
                if (entity.signType != null && entity.signType.equals("RSA")) {
                    orderInfo = entity.paramStr + "&sign=\"" + entity.signStr + "\"&sign_type=\"" + entity.signType + "\"";

                } else if (entity.signType != null && entity.signType.equals("RSA2")) {
                    orderInfo = entity.paramStr;
                }

                PayTask alipay = new PayTask(activity);
                VVPApplication.instance.toOtherAct = true;
                // The true argument asks the SDK to show its own loading indicator while the order
                // is processed.
                String result = alipay.pay(orderInfo, true);

                PayResult payResult = new PayResult(result);

                String resultStatus = payResult.getResultStatus();

                // "9000" follows the same success path as a server payment. "8000" updates the row
                // to status 4 and sends the confirm broadcast. Any other status deletes the row
                // and broadcasts failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    handlePaySuccessAndDuplicate(bookshelfDBMP, entity);
                    sendPaySuccess(entity, false);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    PayDAO.getInstance().updatePayOrder(bookshelfDBMP, entity, 4);
                    sendPayConfirm();
                } else {
                    PayDAO.getInstance().deletePayOrderByItem(bookshelfDBMP, entity);
                    sendPayFail();
                }
            } catch(Exception e) {
                // The failure is broadcast before the row is deleted. The deletion has its own try
                // so a DAO error cannot escape the task before finally closes the database.
                LogTool.error(e);
                sendPayFail();
                try {
                    PayDAO.getInstance().deletePayOrderByItem(bookshelfDBMP, entity);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }
}
