/*
 * Request type for balance fetches, reached through a shared instance.
 */
package com.minedor.plaan.activity.payment.balance;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.ResponseLoader;

public class BalanceRequest extends BaseRequest<BalanceInfo> {
    private static BalanceRequest instance;

    public BalanceRequest(ResponseLoader<BalanceInfo> responseLoader, ResponseCallback<BalanceInfo> responseCallback) {
        super(responseLoader, responseCallback);
    }

    /**
     * The shared instance starts with a null loader and callback, so callers attach BalanceLoader
     * and their callback through setLoader and setCallback before running it, as the purchase flow
     * does with its own request.
     */
    public static BalanceRequest getInstance() {
        if (instance == null)
            instance = new BalanceRequest(null, null);
        return instance;
    }
}
