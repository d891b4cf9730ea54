/*
 * Routes a movie purchase to the right flow. For movies payable only by credit, it fetches the
 * wallet balance first and then chooses between a purchase confirmation and a top-up offer.
 * startPayment uses the movie's payment flags to pick the voucher screen, the balance check or
 * PaymentSelectActivity. The balance check registers this object as the callback of the shared
 * BalanceRequest and shows a blocking progress dialog, which onSuccess or onError dismisses.
 * purchaseCredit is a separate entry point that logs an event and opens AmountDialog.
 */
package com.minedor.plaan.activity.payment;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.payment.balance.BalanceInfo;
import com.minedor.plaan.activity.payment.balance.BalanceLoader;
import com.minedor.plaan.activity.payment.balance.BalanceRequest;
import com.minedor.plaan.activity.payment.charge.CreditSelectDialog;
import com.minedor.plaan.activity.payment.purchase.PurchaseConfirmDialog;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherActivity;

public class CreditPurchaseHandler implements ResponseCallback<BalanceInfo> {
    private static final String TAG = CreditPurchaseHandler.class.getName();
    private BaseActivity activity;
    private Movie movie;
    private ProgressDialog progressDialog;
    private BalanceRequest creditLoader;
    /**
     * Handed to PurchaseConfirmDialog. On success it shows a toast and asks the host activity to
     * refresh.
     */
    private ResponseCallback<Boolean> paymentCallback = new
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

    public CreditPurchaseHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void startPayment(Movie movie) {
        this.movie = movie;

        // The order of checks matters. A movie flagged only for vouchers goes to the voucher list,
        // and one flagged only for credit skips the selection screen. Every other combination goes
        // to PaymentSelectActivity, which is started for result with request code 125.
        if (movie.hasOnlyPaymentFlag32()) {
            activity.startActivity(AvailableVoucherActivity.createIntent(activity, movie));
        } else if (movie.hasOnlyPaymentFlag1()) {
            // Credit is the only way: check the balance, then confirm or charge.
            loadCredit();
        } else {
            activity.startActivityForResult(PaymentSelectActivity.createIntent(activity, movie), 125);
        }
    }

    @Override
    public void onError(Exception e) {
        if (activity != null) {
            activity.showError(TAG, e);
        }

        if (creditLoader != null) {
            // Detaching the callback stops the shared singleton request from keeping a reference
            // to this handler after the failure.
            creditLoader.setCallback(null);
        }

        progressDialog.dismiss();
    }

    @Override
    public void onSuccess(BalanceInfo balance) {
        progressDialog.dismiss();
        // For example, price 20000 against total balance 25000 opens the confirmation showing
        // 25000. A total balance of 15000 instead opens CreditSelectDialog with both numbers.
        if (movie.getPrice() <= balance.getTotalBalance()) {
            new PurchaseConfirmDialog(activity, movie, paymentCallback, balance.getTotalBalance()).show();
        } else {
            CreditSelectDialog.newInstance(balance.getTotalBalance(), movie.getPrice()).show(activity
                    .getSupportFragmentManager(),
                    "tag");
        }
    }

    private void loadCredit() {
        // BalanceRequest is a singleton that PaymentSelectActivity and VoucherPaymentHandler also
        // use. The loader and callback are therefore set again on every call, and the last caller
        // to set the callback receives the result.
        creditLoader = BalanceRequest.getInstance();
        creditLoader.setLoader(BalanceLoader.getInstance());
        creditLoader.setCallback(this);
        // Indeterminate and not cancelable, so the user waits until onSuccess or onError dismisses
        // it.
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.wait_dialog_title),
                activity.getString(R.string.getting_information), true, false);
        creditLoader.execute(null);
    }

    /**
     * Logs the event with the source as its category, then leaves amount entry and the bank
     * redirect to AmountDialog.
     */
    public void purchaseCredit(String source, boolean renewable) {
        activity.trackEvent(source, "PurchaseCredit", "");
        new AmountDialog(activity, source).show();
    }
}
