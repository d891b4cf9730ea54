package com.minedor.plaan.activity.verification.confirm;

import com.dalvenor.framework.components.loading.request.RequestFetcher;
import com.dalvenor.framework.components.loading.request.RequestLoader;
import com.dalvenor.framework.components.loading.request.ResponseCallback;
import com.minedor.plaan.activity.verification.VerificationResponse;

public class VerificationCache extends RequestLoader<VerificationResponse> {

    private static VerificationCache instance;

    public VerificationCache(RequestFetcher<VerificationResponse> requestFetcher, ResponseCallback<VerificationResponse> callback) {
        super(requestFetcher, callback);
    }

    /**
     * Lazily creates the single shared loader, wired to VerificationFetcher with a null callback.
     * Later calls return that same instance.
     */
    public static VerificationCache getInstance() {
        if (instance == null) {
            instance = new VerificationCache(VerificationFetcher.getInstance(), null);
        }
        return instance;
    }

}
