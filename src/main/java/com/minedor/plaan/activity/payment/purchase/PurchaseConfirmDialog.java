/*
 * Confirms buying a movie with credit. The constructor builds a view showing the title, price and
 * credit, each divided by ten, and the confirm button starts a purchase through the shared
 * PurchaseRequest with this dialog as callback. On error the callbacks restore the button; on
 * success they dismiss the dialog. Both forward the outcome to the optional listener, and only
 * success sends a local broadcast.
 */
package com.minedor.plaan.activity.payment.purchase;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseConfirmDialog extends BaseDialog implements View.OnClickListener, ResponseCallback<Boolean> {
    private Movie movie;
    private int credit;
    private Button confirmButton;
    /**
     * May be null; each callback checks it before forwarding.
     */
    private ResponseCallback<Boolean> listener;
    private View progressView;


    public PurchaseConfirmDialog(Context context, @NonNull Movie movie, @Nullable ResponseCallback<Boolean> listener, int credit) {
        super(context);
        this.movie = movie;
        this.credit = credit;
        this.listener = listener;
        buildView();
    }

    private void buildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.credit_pay_confirm_dialog, null, false);
        ((TextView) view.findViewById(R.id.credit_pay_tv)).setText(getContext().getString(R.string.credit_pay_text, movie.getTitle(), movie.getPrice() / 10));
        ((TextView) view.findViewById(R.id.credit_pay_credit_tv)).setText(getContext().getString(R.string.credit_amount_text_holder, credit / 10));
        confirmButton = (Button) view.findViewById(R.id.credit_pay_confirm_bt);
        progressView = view.findViewById(R.id.credit_pay_cancel_pb);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.credit_pay_cancel_bt).setOnClickListener(this);
        setView(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credit_pay_confirm_bt:
                // The button is disabled while the request runs so a second tap cannot start
                // another purchase.
                progressView.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
                confirmButton.setText(R.string.wait_dialog_title);
                submitPurchase();
                break;
            case R.id.credit_pay_cancel_bt:
                dismiss();
                break;
        }
    }

    private void submitPurchase() {
        PurchaseRequest purchaseRequest = PurchaseRequest.getInstance();
        // The request is a shared singleton, so the loader and callback are set on every submit;
        // whichever callback is set last stays on the shared request.
        purchaseRequest.setLoader(PurchaseLoader.getInstance());
        purchaseRequest.setCallback(this);
        // Only the movie id is sent; the price shown is not.
        purchaseRequest.execute(new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        }});
    }

    @Override
    public void onError(Exception e) {
        progressView.setVisibility(View.GONE);
        // Restores the button so the user can try again.
        confirmButton.setText(R.string.confirm);
        confirmButton.setEnabled(true);
        if (listener != null)
            listener.onError(e);
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        dismiss();
        if (listener != null)
            listener.onSuccess(aBoolean);
        // The broadcast is local to the app and carries no extras, so receivers learn only that
        // onSuccess ran.
        Intent intent = new Intent("PURCHASE_BROADCAST_EVENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
