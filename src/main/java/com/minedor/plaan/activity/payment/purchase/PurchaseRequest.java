/*
 * Request type for purchases, used through one shared instance.
 */
package com.minedor.plaan.activity.payment.purchase;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.ResponseLoader;

public class PurchaseRequest extends BaseRequest<Boolean> {
    private static PurchaseRequest instance;

    public PurchaseRequest(ResponseLoader<Boolean> responseLoader, ResponseCallback<Boolean> responseCallback) {
        super(responseLoader, responseCallback);
    }


    /**
     * Built with a null loader and callback; PurchaseConfirmDialog sets both right before each
     * execute, and the public constructor can still make separate instances.
     */
    public static PurchaseRequest getInstance() {
        if (instance == null)
            instance = new PurchaseRequest(null, null);
        return instance;
    }
}
