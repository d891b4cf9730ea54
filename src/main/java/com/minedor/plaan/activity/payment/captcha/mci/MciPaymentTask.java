package com.minedor.plaan.activity.payment.captcha.mci;

import com.dalvenor.framework.components.request.base.BaseRequestTask;
import com.dalvenor.framework.components.request.base.RequestHandler;
import com.dalvenor.framework.components.request.base.ResponseCallback;

/**
 * Request task that runs an MCI payment through MciPaymentHandler.
 */
public class MciPaymentTask extends BaseRequestTask<Boolean> {
    private static MciPaymentTask instance;

    public MciPaymentTask(RequestHandler<Boolean> requestHandler, ResponseCallback<Boolean> callback) {
        super(requestHandler, callback);
    }

    /**
     * Creates one shared task lazily with no callback. Callers set their own callback before
     * executing it.
     */
    public static MciPaymentTask getInstance() {
        if (instance == null)
            instance = new MciPaymentTask(MciPaymentHandler.getInstance(), null);
        return instance;
    }
}
