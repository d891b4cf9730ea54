package com.minedor.plaan.activity.voucher.redeem;

import com.dalvenor.framework.components.loader.task.BasePresenter;
import com.dalvenor.framework.components.loader.task.RequestHandler;
import com.dalvenor.framework.components.loader.task.ResponseCallback;

/**
 * Process-wide presenter for redeeming a voucher.
 */
public class RedeemVoucherController extends BasePresenter<Boolean> {

    private static RedeemVoucherController instance;

    public RedeemVoucherController(RequestHandler<Boolean> service, ResponseCallback<Boolean> callback) {
        super(service, callback);
    }

    public static RedeemVoucherController getInstance() {
        if (instance == null) {
            // Created with a null handler and a null callback. Callers must set both before
            // calling execute.
            instance = new RedeemVoucherController(null, null);
        }
        return instance;
    }
}
