/*
 * Shared request for asking the server to send a verification, built once with
 * RequestVerificationFetcher as its loader and no callback; its result is a Boolean.
 */
package com.minedor.plaan.activity.verification.request;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class RequestVerificationCache extends BaseRequest<Boolean> {

    private static RequestVerificationCache instance;

    public RequestVerificationCache(ResponseLoader<Boolean> requestFetcher, ResponseCallback<Boolean> callback) {
        super(requestFetcher, callback);
    }

    public static RequestVerificationCache getInstance() {
        if (instance == null) {
            instance = new RequestVerificationCache(RequestVerificationFetcher.getInstance(), null);
        }
        return instance;
    }


}
