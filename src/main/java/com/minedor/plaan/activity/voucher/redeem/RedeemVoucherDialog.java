package com.minedor.plaan.activity.voucher.redeem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.master.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Dialog that sends one voucher code to the server. Its context must be a BaseActivity, because
 * every tracking call casts it.
 */
public class RedeemVoucherDialog extends BaseDialog implements View.OnClickListener, ResponseCallback<Boolean> {

    private static final String TAG = RedeemVoucherDialog.class.getName();

    /**
     * The controller is shared by the whole process, so each new dialog rebinds its handler and
     * callback to itself. Results then go to the most recently created dialog; a dismissed dialog
     * clears the callback (onStop).
     */
    private RedeemVoucherController presenter = RedeemVoucherController.getInstance();
    private EditText codeInput;
    private Button confirmButton;
    private String title="Redeem Voucher";

    public RedeemVoucherDialog(Context context) {
        super(context);
        initPresenter();
        initView();
    }

    private void initPresenter() {
        presenter.setRequestHandler(RedeemVoucherLoader.getInstance());
        presenter.setCallback(this);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.redeem_voucher_dialog, null, false);
        codeInput = (EditText) view.findViewById(R.id.redeem_voucher_et);
        confirmButton = (Button) view.findViewById(R.id.redeem_voucher_confirm_bt);
        confirmButton.setOnClickListener(this);
        trackScreen();
        setView(view);
    }
    private void trackScreen(){
        ((BaseActivity)context).trackEvent(title, "show", "");
    }
    @Override
    public void onClick(View v) {
        // An empty code only shows a field error and sends no request.
        if (TextUtils.isEmpty(codeInput.getText())) {
            codeInput.setError(context.getString(R.string.enter_code_warning));
        } else {
            // The button stays disabled until onError or onSuccess runs, so one code cannot be
            // sent twice while a request is in flight.
            confirmButton.setEnabled(false);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("Voucher", codeInput.getText().toString()));
            presenter.execute(params);
            ((BaseActivity)context).trackEvent( title, "send code", "");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed: the shared controller lets go of this dialog here or, with a code still in
        // flight, once its result has arrived (onError, onSuccess).
        if (confirmButton.isEnabled())
            presenter.setCallback(null);
    }

    @Override
    public void onError(Exception exception) {
        showError(TAG, exception);
        confirmButton.setEnabled(true);
        ((BaseActivity)context).trackEvent( title, "error","");
        if (!isShowing())
            presenter.setCallback(null);
    }

    @Override
    public void onSuccess(Boolean result) {
        confirmButton.setEnabled(true);
        // A false result without a server error means the code was not redeemed.
        if (Boolean.TRUE.equals(result)) {
            Toast.makeText(context, R.string.payment_successfull,Toast.LENGTH_SHORT).show();
            ((BaseActivity)context).trackEvent(title, "success", "");
        } else {
            Toast.makeText(context, R.string.purchase_error_message,Toast.LENGTH_SHORT).show();
            ((BaseActivity)context).trackEvent(title, "error", "");
        }
        if (!isShowing())
            presenter.setCallback(null);
    }
}
