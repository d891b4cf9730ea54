/*
 * Runs a purchase through BazaarBillingService.buy and reports it to a PurchaseListener on the
 * main thread. prepare() must come first: before it, and after dispose(), purchase reports
 * CANCELED without calling the service. A null token from the service means not paid; a token
 * becomes a PurchaseInventory with OK. The prepared flag is read again when the posted result
 * runs, so a dispose() between the call and the delivery drops the result.
 */
package com.minedor.plaan.util.cafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import billing.BazaarBillingService;

/**
 * The app's side of Bazaar in-app billing. purchase() asks the billing service for the sku and
 * reports the result to the listener on the main thread; a purchase the service does not confirm
 * as paid is reported as cancelled.
 */
public class CafeSubscription {

    public interface PurchaseListener {
        void onPurchaseResult(PurchaseResult result, PurchaseInventory inventory);
    }

    private final Context context;
    /**
     * Bound to the main looper, so purchase results reach the listener on the UI thread whichever
     * thread calls purchase.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared = false;

    public CafeSubscription(Context context) {
        this.context = context;
    }

    public void prepare() {
        prepared = true;
    }

    public void purchase(Activity activity, final String sku, int requestCode, final PurchaseListener listener, String developerPayload) {
        final PurchaseResult result;
        final PurchaseInventory inventory;
        // The service call runs on the calling thread; only the delivery is posted.
        String token = prepared ? BazaarBillingService.buy(sku, developerPayload) : null;
        if (token == null) {
            result = new PurchaseResult(PurchaseResult.CANCELED, "not paid");
            inventory = null;
        } else {
            result = new PurchaseResult(PurchaseResult.OK, "");
            inventory = new PurchaseInventory(sku, token);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared) {
                    listener.onPurchaseResult(result, inventory);
                }
            }
        });
    }

    /**
     * The service answers without opening a screen, so no activity result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The token of a purchase is used once, so consuming only reports back.
     */
    public void consumePurchase(PurchaseInventory inventory, PurchaseListener listener) {
        // Reports OK synchronously on the calling thread, unlike purchase; a null listener gets
        // nothing.
        if (listener != null) {
            listener.onPurchaseResult(new PurchaseResult(PurchaseResult.OK, ""), inventory);
        }
    }

    public void dispose() {
        prepared = false;
    }
}
