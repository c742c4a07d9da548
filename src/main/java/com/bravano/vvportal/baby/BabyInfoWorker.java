/*
 * Loads BabyInfo into VVPApplication.instance.babyInfo, trying the local bookshelf database first
 * and a network request second, and reports the outcome only through a BabyInfoInitEvent on
 * EventBus. Each source is a Single that opens the database before its read and closes it in
 * finally, which keeps every open paired with a close.
 */
package com.bravano.vvportal.baby;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.event.BabyInfoInitEvent;
import com.bravano.vvportal.database.dao.bookshelf.BabyInfoDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BabyInfoWorker {

    /**
     * The local lookup runs on an io thread. The remote Single is subscribed from inside that
     * callback without a scheduler of its own, so it also starts on that thread. A hit from either
     * source posts BabyInfoInitEvent(true, true); a miss or any error ends with
     * BabyInfoInitEvent(false).
     */
    public static void initBabyInfo(boolean showLoading) {
        getLocalSource()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        isLocal -> {
                            if (isLocal) {
                                EventBus.getDefault().post(new BabyInfoInitEvent(true, true));
                            } else {
                                Single<Boolean> remoteSrc = getRemoteSource();
                                remoteSrc.subscribe(
                                        isRemote -> {
                                            if (isRemote) {
                                                EventBus.getDefault().post(new BabyInfoInitEvent(true, true));
                                            } else {
                                                EventBus.getDefault().post(new BabyInfoInitEvent(false));
                                            }
                                        },
                                        throwable -> {
                                            EventBus.getDefault().post(new BabyInfoInitEvent(false));
                                            LogTool.error(throwable);
                                        });
                            }
                        },
                        throwable -> {
                            EventBus.getDefault().post(new BabyInfoInitEvent(false));
                            LogTool.error(throwable);
                        });
    }

    public static Single<Boolean> getRemoteSource() {

        // Wraps the callback-based request in a Single. A parsed non-null BabyInfo is stored
        // globally and yields true; anything else yields false.
        return Single.create(singleEmitter -> {
            try {
                RequestWorker.getBabyInfo()
                        .subscribe(
                                pair -> {
                                    // The database is opened only once a response arrives, since
                                    // the parser needs the open handle together with the
                                    // response's string and map.
                                    BookshelfDBMP bookshelfBIP = BookshelfDBM.getInstance().openDatabase();
                                    try {
                                        BabyInfo info = ResponseWorker.parseGetBabyInfo(bookshelfBIP, (String) pair.first, (Map) pair.second);
                                        if (info != null) {
                                            VVPApplication.instance.babyInfo = info;
                                            singleEmitter.onSuccess(true);

                                        } else {
                                            singleEmitter.onSuccess(false);

                                        }
                                    } finally {
                                        BookshelfDBM.getInstance().closeDatabase();
                                        // A Single delivers only its first value, so this false
                                        // matters only if nothing was emitted above, for example
                                        // when parsing throws.
                                        singleEmitter.onSuccess(false);

                                    }
                                },
                                throwable -> {
                                    LogTool.error(throwable);
                                    singleEmitter.onSuccess(false);

                                });
            } finally {
                // Completes the Single with false if subscribing to the request itself throws; as
                // with every emission here, only the first onSuccess reaches the subscriber.
                singleEmitter.onSuccess(false);
            }
        });
    }

    private static Single<Boolean> getLocalSource() {
        return Single.create(singleEmitter -> {
            BookshelfDBMP bookshelfBIP = BookshelfDBM.getInstance().openDatabase();
            try {
                BabyInfo info = BabyInfoDAO.getInstance().query(bookshelfBIP);
                if (info != null) {
                    VVPApplication.instance.babyInfo = info;
                    singleEmitter.onSuccess(true);

                } else {
                    singleEmitter.onSuccess(false);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                // Closes the database even when the query throws, and emits false in that case;
                // after an earlier onSuccess, this second call has no effect.
                singleEmitter.onSuccess(false);
            }
        });
    }
}
