/*
 * Builds a titleless dialog from update_dialog; in forced mode it swaps the message and the cancel
 * label, then wires both buttons to itself. Any click first dismisses the dialog and then hands
 * the same clicked view to the caller's listener, so the caller sees which button was pressed.
 */
package com.minedor.plaan.activity.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.minedor.plaan.R;

/**
 * Offers the new version. A forced update says the version is no longer supported and its
 * cancel button reads "exit". A button closes the dialog and passes the click on.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;

    public UpdateDialog(Context context, boolean force, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        if (force) {
            ((TextView) findViewById(R.id.update_message_tv)).setText(R.string.update_dialog_force_message);
            ((Button) findViewById(R.id.update_cancel_bt)).setText(R.string.exit);
        }
        findViewById(R.id.update_download_bt).setOnClickListener(this);
        findViewById(R.id.update_cancel_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, so whatever the listener opens next is not covered
        // by this dialog.
        dismiss();
        listener.onClick(v);
    }
}
