/*
 * Wraps MciPaymentHandler in a BaseRequest. getInstance builds one shared instance with a null
 * callback, and CaptchaDialog sets its own callback on it before each execute.
 */
package com.minedor.plaan.activity.payment.captcha.mci;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class MciPaymentTask extends BaseRequest<Boolean> {
    private static MciPaymentTask instance;

    public MciPaymentTask(ResponseLoader<Boolean> requestHandler, ResponseCallback<Boolean> callback) {
        super(requestHandler, callback);
    }

    public static MciPaymentTask getInstance() {
        if (instance == null)
            instance = new MciPaymentTask(MciPaymentHandler.getInstance(), null);
        return instance;
    }
}
