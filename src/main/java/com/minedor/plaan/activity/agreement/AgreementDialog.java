/*
 * Shows the agreement text, parsed as HTML from a string resource, in a dialog with no title that
 * the back key cannot cancel.
 */
package com.minedor.plaan.activity.agreement;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minedor.plaan.R;

/**
 * The terms of use, shown until they are accepted. Accepting closes the dialog and passes the
 * click (R.id.agreed_bt) on.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;

    public AgreementDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // Called before setContentView, because Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agreement_dialog);
        setCancelable(false);
        ((TextView) findViewById(R.id.agreement_text_tv)).setText(Html.fromHtml(context.getString(R.string.agreement_text)));
        findViewById(R.id.agreed_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The listener is called without a null check, so one must be given. It receives the
        // clicked button view.
        listener.onClick(v);
    }
}
