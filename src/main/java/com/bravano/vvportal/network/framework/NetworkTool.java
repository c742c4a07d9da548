/*
 * Wraps the blocking NetworkUtil calls in RxJava Single and Completable sources. Nothing runs
 * until subscription, and the blocking call then runs on the subscribing thread, so callers pick a
 * scheduler with subscribeOn. NetworkUtil reports failure as an empty string, which these wrappers
 * turn into an error.
 */
package com.bravano.vvportal.network.framework;

import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.network.VVPRequest;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.InputStream;
import java.util.Map;

public class NetworkTool {

    private NetworkTool() {}

    public static Single<Pair<String, Map<String, String>>> postRx(String baseUrl, Map<String, String> params) {
        return postRx(new VVPRequest(baseUrl, params));
    }

    /**
     * Success pairs the body with the request's parameter map so the subscriber can tell which
     * request answered.
     */
    public static Single<Pair<String, Map<String, String>>> postRx(IRequest request) {

        return Single.create(singleOnSubscribe -> {
            try {
                String responseString = NetworkUtil.getInstance().postOKHttp(request);
                if (!TextUtils.isEmpty(responseString)) {
                    singleOnSubscribe.onSuccess(new Pair<>(responseString, request.getParam()));
                } else {
                    singleOnSubscribe.onError(new Exception("response is empty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                singleOnSubscribe.onError(e);
            }
        });
    }

    /**
     * With a non-empty saveTo the body is written to that file and the emitted value is
     * NetworkUtil.OK; otherwise it is the body text.
     */
    public static Single<String> getRx(String url, String saveTo) {
        return getRx(new VVPRequest(url, null), saveTo);
    }

    private static Single<String> getRx(IRequest request, String saveTo) {
        return Single.create(singleOnSubscribe -> {
            try {
                String s = NetworkUtil.getInstance().getOKHttp(request, saveTo);
                if (!TextUtils.isEmpty(s)) {
                    singleOnSubscribe.onSuccess(s);
                } else {
                    singleOnSubscribe.onError(new Exception("response is empty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                singleOnSubscribe.onError(e);
            }
        });
    }

    /**
     * The consumer receives the body stream, or null when the call fails, and must finish with it
     * before returning because the response is closed afterwards.
     */
    public static Completable getRxConsume(String url, Consumer<InputStream> consumer) {
        VVPRequest request = new VVPRequest(url, null);
        return Completable.create(completableOnSubscribe -> {
            try {
                NetworkUtil.getInstance().getOKHttp(request, consumer);
                completableOnSubscribe.onComplete();
            } catch (Exception e) {
                completableOnSubscribe.onError(new Exception("response is empty"));
            }
        });
    }
}
