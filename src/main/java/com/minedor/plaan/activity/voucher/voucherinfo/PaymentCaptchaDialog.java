/*
 * The constructor turns the payment type into the header constant that CaptchaDialog is built
 * with. startPayment picks the request: the shared wallet task with BuyVoucherLoader for type 1,
 * or a new BaseRequest around BuyVoucherOperatorLoader otherwise. Both send VoucherId and report
 * back to this dialog.
 */
package com.minedor.plaan.activity.voucher.voucherinfo;

import android.content.Context;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.payment.captcha.CaptchaDialog;
import com.minedor.plaan.activity.voucher.buy.BuyVoucherLoader;
import com.minedor.plaan.activity.voucher.buy.BuyVoucherOperatorLoader;
import com.minedor.plaan.activity.voucher.buy.BuyVoucherWalletTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * CaptchaDialog for buying one voucher: type 1 pays from the wallet (the credit header), type -2
 * through the user's mobile operator (its header). The caller's callback hears the outcome after
 * this dialog has closed.
 */
public class PaymentCaptchaDialog extends CaptchaDialog {
    public static final int PAYMENT_WALLET = 1;
    public static final int PAYMENT_OPERATOR = -2;
    private int voucherId;
    private ResponseCallback<Boolean> callback;
    private int paymentType;

    public PaymentCaptchaDialog(Context context, int voucherId, ResponseCallback<Boolean> callback, int paymentType) {
        // Any type other than PAYMENT_WALLET counts as operator payment. For example, -2 with
        // isAccountTypeTwo true gives PAYMENT_MTN, and with it false gives PAYMENT_MCI.
        super(context, voucherId, callback, paymentType == PAYMENT_WALLET ? PAYMENT_CREDIT
                : Session.getInstance().isAccountTypeTwo() ? PAYMENT_MTN : PAYMENT_MCI);
        this.voucherId = voucherId;
        this.callback = callback;
        this.paymentType = paymentType;
    }

    @Override
    protected void startPayment() {
        // The wallet branch reuses a singleton and resets its loader on every call, while the
        // operator branch builds a new request each time.
        BaseRequest<Boolean> task;
        if (paymentType == PAYMENT_WALLET) {
            task = BuyVoucherWalletTask.getInstance();
            task.setLoader(BuyVoucherLoader.getInstance());
        } else {
            task = new BaseRequest<Boolean>(BuyVoucherOperatorLoader.getInstance(), null);
        }
        // This dialog, not the caller's callback, receives the result, so it can close before
        // passing it on.
        task.setCallback(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("VoucherId", String.valueOf(voucherId)));
        task.execute(params);
    }

    @Override
    public void onSuccess(Boolean result) {
        dismiss();
        callback.onSuccess(result);
    }
}
