/*
 * Shared request object with a Boolean result. getInstance creates it with no loader and no
 * callback, and RedeemVoucherDialog sets RedeemVoucherLoader as the handler and itself as the
 * callback before calling execute.
 */
package com.minedor.plaan.activity.voucher.redeem;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class RedeemVoucherController extends BaseRequest<Boolean> {

    private static RedeemVoucherController instance;

    public RedeemVoucherController(ResponseLoader<Boolean> service, ResponseCallback<Boolean> callback) {
        super(service, callback);
    }

    public static RedeemVoucherController getInstance() {
        if (instance == null) {
            instance = new RedeemVoucherController(null, null);
        }
        return instance;
    }
}
