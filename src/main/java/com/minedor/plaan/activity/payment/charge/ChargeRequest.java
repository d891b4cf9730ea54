/*
 * Request type for balance charges, reached through a shared instance.
 */
package com.minedor.plaan.activity.payment.charge;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.ResponseLoader;

public class ChargeRequest extends BaseRequest<Boolean> {
    private static ChargeRequest instance;

    public ChargeRequest(ResponseLoader<Boolean> responseLoader, ResponseCallback<Boolean> responseCallback) {
        super(responseLoader, responseCallback);
    }

    /**
     * Starts with a null loader and callback; a caller sets ChargeLoader and its callback on it
     * before execute, as the purchase flow does with its own request.
     */
    public static ChargeRequest getInstance() {
        if (instance == null)
            instance = new ChargeRequest(null, null);
        return instance;
    }
}
