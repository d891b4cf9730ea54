/*
 * Collects a phone number, checks it locally, then sends it through the shared
 * RequestVerificationCache with this dialog as the callback. The send button stays disabled while
 * the request runs and is enabled again on either outcome. On success the phone goes into the
 * Session, and the current time is stored under the preference key that VerificationDialog later
 * removes. The dialog then closes and opens the VerificationDialog.
 */
package com.minedor.plaan.activity.verification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.activity.verification.request.RequestVerificationCache;
import com.minedor.plaan.util.PhoneValidator;
import com.minedor.plaan.util.PreferencesUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for an SMS code for a phone number (the session's by default). showInfo adds a line that
 * says why verification is needed. Once the code is sent, the phone and the request time are
 * kept, and a VerificationDialog with the given callback takes the code.
 */
public class RequestVerificationDialog extends BaseDialog implements View.OnClickListener, ResponseCallback<Boolean> {
    private static final String TAG = RequestVerificationDialog.class.getName();
    /**
     * Never called here; it is only handed on to the VerificationDialog opened after the code is
     * sent.
     */
    private final ResponseCallback<VerificationResponse> callback;
    private EditText phoneInput;
    private Button sendButton;

    public RequestVerificationDialog(Context context, boolean showInfo, ResponseCallback<VerificationResponse> callback) {
        super(context);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.request_verification_dialog, null, false);
        view.findViewById(R.id.request_verification_info_tv).setVisibility(showInfo ? View.VISIBLE : View.GONE);
        phoneInput = (EditText) view.findViewById(R.id.request_verification_phone_et);
        // Prefilled from the session; the user may edit it, and the edited value is what gets sent
        // and then saved.
        phoneInput.setText(Session.getInstance().getPhoneNumber());
        sendButton = (Button) view.findViewById(R.id.request_verification_send_bt);
        sendButton.setOnClickListener(this);
        setView(view);
    }

    @Override
    public void onClick(View v) {
        // Empty input and invalid input get different messages. Either one returns before any
        // request, so the button stays enabled.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            phoneInput.setError(context.getString(R.string.phone_empty_error_message));
            return;
        }
        if (!PhoneValidator.isValid(phoneInput.getText().toString())) {
            phoneInput.setError(context.getString(R.string.invalid_phone_error_message));
            return;
        }
        // Disabled to block a second request while this one runs; onError and onSuccess both
        // enable it again.
        sendButton.setEnabled(false);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phoneInput.getText().toString()));
        // The callback is set on the shared cache right before execute, so this request's response
        // is delivered to this dialog.
        RequestVerificationCache.getInstance().setCallback(this);
        RequestVerificationCache.getInstance().execute(params);
    }

    @Override
    public void onError(Exception e) {
        sendButton.setEnabled(true);
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Boolean sent) {
        sendButton.setEnabled(true);
        // The field is read again here, so the number saved is whatever the field holds when the
        // response arrives.
        Session.getInstance().setPhoneNumber(phoneInput.getText().toString());
        // The second argument is the session's current isLoggedIn value, whereas
        // VerificationDialog passes true.
        Session.getInstance().login(context, Session.getInstance().isLoggedIn());
        // Stored as System.currentTimeMillis; VerificationDialog removes the same key once the
        // code is accepted.
        PreferencesUtil.getPreferences(context, "shg", Context.MODE_PRIVATE).edit().putLong("lvcrt", System.currentTimeMillis()).apply();
        // Dismissed before the next dialog is shown, so only one of the two is on screen.
        dismiss();
        new VerificationDialog(context, callback).show();
    }
}
