package com.minedor.plaan.activity.verification.request;

import com.dalvenor.framework.components.loading.request.RequestFetcher;
import com.dalvenor.framework.components.loading.request.RequestLoader;
import com.dalvenor.framework.components.loading.request.ResponseCallback;

public class RequestVerificationCache extends RequestLoader<Boolean> {

    private static RequestVerificationCache instance;

    public RequestVerificationCache(RequestFetcher<Boolean> requestFetcher, ResponseCallback<Boolean> callback) {
        super(requestFetcher, callback);
    }

    /**
     * Lazily creates one shared loader backed by RequestVerificationFetcher with a null callback.
     * Later calls return that same instance.
     */
    public static RequestVerificationCache getInstance() {
        if (instance == null) {
            instance = new RequestVerificationCache(RequestVerificationFetcher.getInstance(), null);
        }
        return instance;
    }


}
