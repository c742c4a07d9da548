/*
 * Runs the personal-area parsing and request jobs on the application's apiService executor and
 * reports their outcome to the UI. Parse methods open the bookshelf database, and the viewer
 * database for messages, then hand the raw response to ResponseWorker. They turn the result into a
 * local broadcast whose action onSuccess or onFail picks from the numeric flag. getServiceData and
 * getMessage instead start requests and post EventBus events from the request callbacks.
 * Activation goes from activate to parseActivateResp, then to a broadcast, or to QRCodeHelper when
 * a QRResult was given.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.BroadcastTool;

import java.io.Serializable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PersonalWorker {

    /**
     * Only a ResponseWorker result of 1 counts as success; any other value, or an exception, is
     * reported through onFail with error 0. The flag picks the broadcast action, e.g. 82 gives
     * personal_buy_list_success.
     */
    public static void parseBuyList(final int flag,
                                    final int type,
                                    final String response) {
        VVPApplication.instance.apiService.execute(() -> {
            // Opened inside the task and closed in finally, so the database is released even when
            // parsing throws.
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            try {
                int result = ResponseWorker.parseBuyList(bookshelfHelper, response, type);
                if (result == 1) {
                    onSuccess(flag, null);
                } else {
                    onFail(0, flag);
                }
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * There is no result code to check here, so only an exception leads to onFail. The payload is
     * the boxed Integer 0, which passes the Serializable cast in onSuccess.
     */
    public static void parseUserInfo(final int flag, final String data, final Map<String, String> rspHeader) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            try {
                ResponseWorker.parseUserInfo(bookshelfHelper, data, rspHeader);
                onSuccess(flag, 0);
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Reports through a GetServiceDataEvent carrying isNeedTip, springTag, a success flag and the
     * response. If the network is unavailable, or the expiry check finds no request is needed, no
     * event is posted at all, so listeners must not wait for one.
     */
    public static void getServiceData(final boolean isNeedTip, final boolean needCheckExpire, final int springTag, final String url) {
        if (RequestWorker.networkIsAvailable()) {
            VVPApplication.instance.apiService.execute(() -> {
                BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
                try {
                    // With needCheckExpire false the request always goes out; otherwise
                    // RequestWorker.needSendRequest decides from the bookshelf database.
                    boolean needJob = !needCheckExpire || RequestWorker.needSendRequest(bookshelfHelper, 9);

                    if (needJob) {
                        RequestWorker.getSignedList(url, springTag, new VVPRequestCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> headers) {
                                EventBus.getDefault().post(new GetServiceDataEvent(isNeedTip, springTag, true, response));
                            }

                            @Override
                            public void onError(Throwable error) {
                                EventBus.getDefault().post(new GetServiceDataEvent(isNeedTip, springTag, false, null));
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure while checking or starting the request is reported the same way as
                    // a request error: success false and no response.
                    EventBus.getDefault().post(new GetServiceDataEvent(isNeedTip, springTag, false, null));
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * Follows getServiceData, but the request also sends the last message fetch time stored for
     * this springTag. A failed GetMessageEvent carries only showTip, while a successful one
     * carries all display options and memberType.
     */
    public static void getMessage(final boolean needCheckExpire, final int springTag, final String url,
                                  final boolean canShowTip, final int showTip, final boolean needShowPersonalError,
                                  final int memberType) {
        if (RequestWorker.networkIsAvailable()) {
            VVPApplication.instance.apiService.execute(() -> {
                BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
                try {
                    boolean needJob = !needCheckExpire || RequestWorker.needSendRequest(bookshelfHelper, 4);

                    if (needJob) {
                        long lastGetMsgTime = AppPreference.getLastGetUserMsgTime(springTag);
                        RequestWorker.getMessage(url, springTag, lastGetMsgTime, new VVPRequestCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> headers) {
                                EventBus.getDefault().post(new GetMessageEvent(true, response, canShowTip, showTip, needShowPersonalError, springTag, memberType));
                            }

                            @Override
                            public void onError(Throwable error) {
                                EventBus.getDefault().post(new GetMessageEvent(false, showTip));
                            }
                        });
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new GetMessageEvent(false, showTip));
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * Result 1 broadcasts get_service_success; any other result, or an exception, broadcasts
     * get_service_fail. Neither broadcast has extras.
     */
    public static void parseService(final String data, final int tagCode) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            try {
                int result = ResponseWorker.parseService(bookshelfHelper, data, tagCode);
                if (result == 1) {
                    getServiceSuccess();
                } else {
                    getServiceFail();
                }
            } catch (Exception e) {
                LogTool.error(e);
                getServiceFail();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    private static void getServiceSuccess() {
        Intent intent = new Intent("get_service_success");
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void getServiceFail() {
        Intent intent = new Intent("get_service_fail");
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Flag 83 stores message counts and broadcasts success without a payload, while flag 81
     * broadcasts the list from parseMessage. Any other flag sends no broadcast.
     */
    public static void parseGetMessage(final String data, final int flag, final boolean read, final int showTip, final int pageNum) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                if (flag == 83) {
                    ResponseWorker.parseMessageCount(bookshelfHelper, viewerDBMP, data, read, showTip, pageNum);
                    onSuccess(flag, null);
                } else if (flag == 81) {
                    // onSuccess runs inside the try, so if the parsed result cannot be cast to
                    // Serializable, the exception is caught and reported as a failure for flag 81.
                    onSuccess(flag, ResponseWorker.parseMessage(bookshelfHelper, viewerDBMP, data, read, showTip, pageNum));
                }
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Flags 80, 81, 82 and 83 each get their own failure action; any other flag leaves the Intent
     * without an action. Every caller in this class passes error 0.
     */
    public static void onFail(int error, int flag) {
        Intent intent = new Intent();

        if (flag == 80) {
            intent.setAction("personal_user_info_fail");
        } else if (flag == 81) {
            intent.setAction("personal_message_message_fail");
        } else if (flag == 83) {
            intent.setAction("personal_message_personal_fail");
        } else if (flag == 82) {
            intent.setAction("personal_buy_list_fail");
        }

        intent.putExtra("KEY_WORKER_ERROR_CODE", error);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Uses the same flag mapping as onFail. data is cast to Serializable before it is attached, so
     * callers pass null or a Serializable value.
     */
    public static void onSuccess(int flag, Object data) {
        Intent intent = new Intent();

        if (flag == 80) {
            intent.setAction("personal_user_info_success");
        } else if (flag == 81) {
            intent.setAction("personal_message_message_success");
        } else if (flag == 83) {
            intent.setAction("personal_message_personal_success");
        } else if (flag == 82) {
            intent.setAction("personal_buy_list_success");
        }

        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", (Serializable) data);

        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * A response is handed to parseActivateResp along with the book details. A network error, or
     * an exception while starting the request, goes to activateERR with code 0.
     */
    public static void activate(final String url,
                                final int userId,
                                final int bookId,
                                final int bookType,
                                final int privateTag,
                                final String privateCode,
                                final String multiTag,
                                final QRResult qr) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.activate(url, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        parseActivateResp(response, userId, bookId, bookType, privateTag, privateCode, multiTag, qr, headers);
                    }

                    @Override
                    public void onError(Throwable error) {
                        activateERR(qr, 0);
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                activateERR(qr, 0);
            }
        });
    }

    /**
     * Without a QR result the error becomes an activate_fail broadcast carrying the code; with
     * one, it goes to QRCodeHelper.QRError.
     */
    private static void activateERR(QRResult qr, int code) {
        if (qr == null) {
            activateFail(code);
        } else {
            // Code 0 comes from exceptions and network errors, and on the QR path it is replaced
            // by Integer.MIN_VALUE. For example, a network error with a QR result calls
            // QRError(qr, Integer.MIN_VALUE), while a parse result of 3 stays 3.
            if (code == 0) {
                code = Integer.MIN_VALUE;
            }
            QRCodeHelper.QRError(qr, code);
        }
    }

    /**
     * Only result 1 counts as success; any other value is passed to activateERR as the error code.
     */
    private static void parseActivateResp(String data,
                                          final int userId,
                                          final int bookId,
                                          final int bookType,
                                          final int privateTag,
                                          final String privateCode,
                                          final String multiTag,
                                          final QRResult qr,
                                          Map<String, String> header) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();

            try {
                int result = ResponseWorker.parseActivateResp(bookshelfHelper, data, qr, true, null, null, header);
                if (result == 1) {
                    // The collection step runs only when none of userId, bookId and bookType is
                    // -1.
                    if (userId != -1 && bookId != -1 && bookType != -1) {
                        if (AppTypeHelper.isStoreApp()) {
                            //商城版本需要将书籍加入收藏
                            DatabaseWorker.addCollAsync(userId, bookId, bookType, privateTag, privateCode, multiTag, null);
                        }
                    }
                    // The buy list is refreshed after every successful activation, whether or not
                    // a book was added.
                    PayUtil.getBuyListSync(userId);
                    if (qr == null) {
                        activateSuccess();
                    } else {
                        QRCodeHelper.qrActionWithItemExistCheck(qr, true);
                    }
                } else {
                    activateERR(qr, result);
                }
            } catch (Exception e) {
                LogTool.error(e);
                activateERR(qr, 0);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Sends the code as the API_RESULT extra; activateERR calls this only when there is no QR
     * result.
     */
    private static void activateFail(int code) {
        Intent intent = new Intent("activate_fail");
        intent.putExtra("API_RESULT", code);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void activateSuccess() {
        Intent intent = new Intent("activate_success");
        BroadcastTool.sendLocalBroadcast(intent);
    }
}
