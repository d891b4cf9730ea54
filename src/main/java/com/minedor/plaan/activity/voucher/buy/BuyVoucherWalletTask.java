/*
 * A BaseRequest typed to Boolean that pairs a ResponseLoader with a ResponseCallback; the public
 * constructor takes both, while getInstance lazily builds one shared instance with null for each.
 */
package com.minedor.plaan.activity.voucher.buy;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class BuyVoucherWalletTask extends BaseRequest<Boolean> {

    private static BuyVoucherWalletTask instance;

    public BuyVoucherWalletTask(ResponseLoader<Boolean> loader, ResponseCallback<Boolean> callback) {
        super(loader, callback);
    }

    public static BuyVoucherWalletTask getInstance() {
        if (instance == null)
            instance = new BuyVoucherWalletTask(null, null);
        return instance;
    }
}
