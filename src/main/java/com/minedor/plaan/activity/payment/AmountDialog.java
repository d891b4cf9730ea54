/*
 * Shows a dialog that asks for a top-up amount and, once the amount passes validation, opens the
 * bank payment page in a browser. The constructor inflates the layout, colours part of the hint
 * text and makes this dialog the button's listener. onClick checks that the field is non-empty,
 * numeric and at least 1000. It then builds a URL from the amount, the session token and the
 * payment source, lets HttpHelper append its default parameters, starts a VIEW intent and
 * dismisses itself.
 */
package com.minedor.plaan.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvenor.framework.components.ui.edittext.REditText;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.api.Urls;

public class AmountDialog extends BaseDialog implements View.OnClickListener {

    private REditText amountEdit;
    /**
     * Passed unchanged as the source query parameter of the bank URL, for example "payment" when
     * the dialog is opened from the payment screen.
     */
    private String paymentSource;

    public AmountDialog(Context context, @NonNull String paymentSource) {
        super(context);
        this.paymentSource = paymentSource;
        // initViews reads the context field set by BaseDialog, so it must run after
        // super(context).
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the dialog hosts the view through setView, not a view
        // group.
        View root = inflater.inflate(R.layout.get_amount_activity, null, false);

        root.findViewById(R.id.get_amount_bt).setOnClickListener(this);
        TextView hintTextView = (TextView) root.findViewById(R.id.get_amount_hint_tv);
        SpannableString spannableString = new SpannableString(context.getString(R.string.amount_tv_hint));
        // Colours the characters from offset 47 up to, but not including, 52. The offsets are
        // fixed, so the hint string must be at least 52 characters long in every locale, or
        // setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 47, 52, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        hintTextView.setText(spannableString);

        amountEdit = (REditText) root.findViewById(R.id.get_amount_et);

        setView(root);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
            amountEdit.setError(R.string.amount_empty_error_message);
            return;
        }

        int amount;
        try {
            // Text with a decimal point, or a value outside int range, goes to the catch and shows
            // the invalid-input error.
            amount = Integer.parseInt(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            amountEdit.setError(R.string.invalid_input_error_message);
            return;
        }

        // For example, 999 is rejected with the minimum-amount error and 1000 is accepted.
        if (amount < 1000) {
            amountEdit.setError(R.string.amount_min_error_message);
            return;
        }

        // With amount 5000 and source "payment", the query is ?amount=5000&key= followed by the
        // session token and &source=payment, before the default parameters are appended.
        String url = Urls.getBankPaymentUrl() + "?amount=" + amount +
                "&key=" + Session.getInstance().getToken() + "&source=" + paymentSource;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpHelper.appendDefaultParams(url)));
        context.startActivity(intent);

        // Reached only if startActivity returns normally; if no app can open the URL, the
        // exception skips this line and the dialog stays open.
        dismiss();

    }
}
