/*
 * Sends the typed code, together with the session's phone, through the shared VerificationCache
 * with this dialog as the callback. The confirm button is disabled while the request runs. On
 * error it is enabled again and the dialog stays open. On success the Session takes the verified
 * flag, token and operator before login, and the dialog closes. Either outcome is then passed to
 * the outer callback, if one was given.
 */
package com.minedor.plaan.activity.verification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.activity.verification.confirm.VerificationCache;
import com.minedor.plaan.util.PreferencesUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the SMS code for the session's phone number. On success the session becomes verified
 * and the request time of the code is cleared; the result then goes to the callback, which may be
 * null.
 */
public class VerificationDialog extends BaseDialog implements View.OnClickListener, ResponseCallback<VerificationResponse> {
    private static final String TAG = VerificationDialog.class.getName();
    private final ResponseCallback<VerificationResponse> callback;
    private EditText codeInput;
    private Button confirmButton;

    public VerificationDialog(Context context, ResponseCallback<VerificationResponse> callback) {
        super(context);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.verification_dialog, null, false);
        codeInput = (EditText) view.findViewById(R.id.verification_code_et);
        confirmButton = (Button) view.findViewById(R.id.verification_confirm_bt);
        confirmButton.setOnClickListener(this);
        setView(view);
    }

    @Override
    public void onClick(View v) {
        // Only emptiness is checked; the code's format is left to the server.
        if (TextUtils.isEmpty(codeInput.getText())) {
            codeInput.setError(context.getString(R.string.verify_code_empty_error_message));
            return;
        }
        confirmButton.setEnabled(false);
        List<NameValuePair> params = new ArrayList<>();
        // The phone comes from the Session, where RequestVerificationDialog put it when the code
        // was sent, not from any field in this dialog.
        params.add(new BasicNameValuePair("phone", Session.getInstance().getPhoneNumber()));
        params.add(new BasicNameValuePair("code", codeInput.getText().toString()));
        VerificationCache.getInstance().setCallback(this);
        VerificationCache.getInstance().execute(params);
    }

    @Override
    public void onError(Exception e) {
        confirmButton.setEnabled(true);
        // Error code -101 puts the invalid-code text on the input, so the user can type again. Any
        // other failure goes through showError. In both cases the callback is still told
        // afterwards.
        if (e instanceof FilmNetException && ((FilmNetException) e).getErrorCode() == -101) {
            codeInput.setError(context.getString(R.string.invalid_verification_code_error));
        } else {
            showError(TAG, e);
        }
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onSuccess(VerificationResponse response) {
        // All three session values are set first, so they are already in place when login runs
        // with true.
        Session.getInstance().setVerified(response.getMobileVerified());
        Session.getInstance().setToken(response.getToken());
        Session.getInstance().setAccountType(response.getOperator());
        Session.getInstance().login(context, true);
        // Removes the time that RequestVerificationDialog stored; an error leaves that value in
        // place.
        PreferencesUtil.getPreferences(context, "shg", Context.MODE_PRIVATE).edit().remove("lvcrt").apply();
        dismiss();
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
