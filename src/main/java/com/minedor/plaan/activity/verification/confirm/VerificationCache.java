/*
 * Shared verification-confirm request, built once with VerificationFetcher as its loader and no
 * callback. The constructor is public, so instances with their own loader and callback can also be
 * made apart from the shared one.
 */
package com.minedor.plaan.activity.verification.confirm;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.activity.verification.VerificationResponse;

public class VerificationCache extends BaseRequest<VerificationResponse> {

    private static VerificationCache instance;

    public VerificationCache(ResponseLoader<VerificationResponse> requestFetcher, ResponseCallback<VerificationResponse> callback) {
        super(requestFetcher, callback);
    }

    public static VerificationCache getInstance() {
        if (instance == null) {
            instance = new VerificationCache(VerificationFetcher.getInstance(), null);
        }
        return instance;
    }

}
