/*
 * Carries out a voucher purchase in the way the caller chose, once the session is verified. handle
 * stores the activity and voucher, then opens the web buy page, checks the wallet balance first,
 * or opens an operator captcha dialog; any other paymentType does nothing. The balance path shows
 * a cancelable progress dialog. creditCallback then opens a wallet captcha dialog when the real
 * balance covers the price, and otherwise starts a credit top-up. The three result callbacks
 * report to the stored activity, and only the wallet purchase also refreshes it.
 */
package com.minedor.plaan.activity.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.payment.balance.BalanceInfo;
import com.minedor.plaan.activity.payment.balance.BalanceLoader;
import com.minedor.plaan.activity.payment.balance.BalanceRequest;
import com.minedor.plaan.activity.voucher.Voucher;
import com.minedor.plaan.activity.voucher.voucherinfo.PaymentCaptchaDialog;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.api.Urls;

public class VoucherPaymentHandler {
    private static final String TAG = VoucherPaymentHandler.class.getName();

    private BaseActivity activity;
    /**
     * Set by handle and read later by creditCallback, so one handler instance serves one voucher
     * at a time; a second handle call replaces it.
     */
    private Voucher voucher;
    private BalanceRequest creditLoader;
    private ProgressDialog progressDialog;

    /**
     * Receives the wallet purchase result. Unlike voucherCallback, it also refreshes the activity
     * on success.
     */
    private ResponseCallback<Boolean> purchaseCallback = new
            ResponseCallback<Boolean>() {
                @Override
                public void onError(Exception e) {
                    if (activity != null) {
                        activity.showError(TAG, e);
                    }
                }

                @Override
                public void onSuccess(Boolean success) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.payment_successfull, Toast.LENGTH_SHORT).show();
                        activity.refresh();
                    }
                }
            };

    /**
     * Receives the balance reply. It is detached from the shared request on error or when the
     * progress dialog is cancelled.
     */
    private ResponseCallback<BalanceInfo> creditCallback = new
            ResponseCallback<BalanceInfo>() {
                @Override
                public void onError(Exception e) {
                    if (activity != null) {
                        activity.showError(TAG, e);
                    }
                    if (creditLoader != null) {
                        creditLoader.setCallback(null);
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(BalanceInfo balance) {
                    progressDialog.dismiss();
                    // Compares against the real balance, not the total balance that the movie flow
                    // uses. For example, price 30000 with a real balance of 20000 goes to the
                    // top-up path.
                    if (voucher.getPrice() <= balance.getRealBalance()) {

                        new PaymentCaptchaDialog(activity,
                                voucher.getId(),
                                purchaseCallback,
                                PaymentCaptchaDialog.PAYMENT_WALLET).show();
                    } else {
                        // A new handler is used only for its top-up entry point. The source
                        // "payment" tags both the tracking event and the bank URL.
                        new CreditPurchaseHandler(activity).purchaseCredit("payment",
                                voucher.isRenewable());
                    }
                }
            };
    /**
     * Receives the operator purchase result: a toast on success, with no refresh.
     */
    private ResponseCallback<Boolean> voucherCallback = new ResponseCallback<Boolean>() {
        @Override
        public void onError(Exception e) {
            if (activity != null) {
                activity.showError(TAG, e);
            }
        }

        @Override
        public void onSuccess(Boolean success) {
            if (activity != null) {
                Toast.makeText(activity, R.string.payment_successfull, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void handle(@NonNull BaseActivity activity, @NonNull Voucher voucher, int paymentType) {
        this.activity = activity;
        this.voucher = voucher;

        // An unverified session never reaches any payment path; the activity shows its info dialog
        // instead.
        if (!Session.getInstance().isVerified()) {
            activity.showInfoDialog();
        } else {
            // 2 opens the web buy page, 1 checks the wallet first and -2 uses operator billing;
            // any other value falls through with no action.
            if (paymentType == 2) {
                openVoucherUrl(voucher.getId());
            } else if (paymentType == 1) {
                loadCredit();
            } else if (paymentType == -2) {
                new PaymentCaptchaDialog(activity, voucher.getId(),
                        voucherCallback, PaymentCaptchaDialog.PAYMENT_OPERATOR).show();
            }
        }
    }

    private void openVoucherUrl(int voucherId) {
        // For voucher 7 the query is ?key= followed by the session token and &VoucherId=7, before
        // the default parameters are appended.
        String url = Urls.getBuyVoucherUrl() + "?key=" + Session.getInstance().getToken() + "&VoucherId=" +
                voucherId;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpHelper.appendDefaultParams(url)));
        activity.startActivity(intent);
    }


    private void loadCredit() {
        creditLoader = BalanceRequest.getInstance();
        creditLoader.setLoader(BalanceLoader.getInstance());
        creditLoader.setCallback(creditCallback);

        // Unlike the movie flow, this dialog is cancelable. Cancelling detaches the callback so
        // that a late balance reply does not open a dialog the user backed out of.
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.wait_dialog_title),
                activity.getString(R.string.getting_information), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (creditLoader != null) {
                            creditLoader.setCallback(null);
                        }
                    }
                });
        // execute(null) starts the request; the reply arrives in creditCallback, which dismisses
        // the progress dialog.
        creditLoader.execute(null);
    }
}
