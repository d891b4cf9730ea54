package com.minedor.plaan.activity.voucher.buy;

import com.dalvenor.framework.components.loader.task.RequestLoader;
import com.dalvenor.framework.components.loader.task.RequestTask;
import com.dalvenor.framework.components.loader.task.ResponseCallback;

public class BuyVoucherWalletTask extends RequestTask<Boolean> {

    private static BuyVoucherWalletTask instance;

    public BuyVoucherWalletTask(RequestLoader<Boolean> loader, ResponseCallback<Boolean> callback) {
        super(loader, callback);
    }

    /**
     * Returns one shared task, created on the first call with a null loader and a null callback.
     */
    public static BuyVoucherWalletTask getInstance() {
        if (instance == null)
            instance = new BuyVoucherWalletTask(null, null);
        return instance;
    }
}
