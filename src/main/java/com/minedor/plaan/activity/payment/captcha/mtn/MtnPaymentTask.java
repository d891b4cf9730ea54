/*
 * Wraps MtnPaymentHandler in a BaseRequest. getInstance builds one shared instance with a null
 * callback, and CaptchaDialog sets its own callback on it before each execute.
 */
package com.minedor.plaan.activity.payment.captcha.mtn;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class MtnPaymentTask extends BaseRequest<Boolean> {
    private static MtnPaymentTask instance;

    public MtnPaymentTask(ResponseLoader<Boolean> requestHandler, ResponseCallback<Boolean> callback) {
        super(requestHandler, callback);
    }

    public static MtnPaymentTask getInstance() {
        if (instance == null)
            instance = new MtnPaymentTask(MtnPaymentHandler.getInstance(), null);
        return instance;
    }
}
