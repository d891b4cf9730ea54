package com.minedor.plaan.activity.voucher.voucherinfo;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.voucher.buy.BuyVoucherLoader;
import com.minedor.plaan.activity.voucher.buy.BuyVoucherOperatorLoader;
import com.minedor.plaan.activity.voucher.buy.BuyVoucherWalletTask;
import com.minedor.plaan.util.captcha.CaptchaGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the user to retype a locally generated captcha before buying one voucher: type 1 pays from
 * the wallet, type -2 through the user's mobile operator. The caller's callback hears the outcome
 * after this dialog has closed.
 */
public class PaymentCaptchaDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener, ResponseCallback<Boolean> {
    public static final int PAYMENT_WALLET = 1;
    public static final int PAYMENT_OPERATOR = -2;
    private int voucherId;
    private ResponseCallback<Boolean> callback;
    private int paymentType;
    private View waitingView;
    private EditText captchaInput;
    private Button confirmButton;
    private ImageView captchaImage;
    private CaptchaGenerator captchaGenerator;
    private Context context;

    public PaymentCaptchaDialog(Context context, int voucherId, ResponseCallback<Boolean> callback, int paymentType) {
        super(context);
        this.voucherId = voucherId;
        this.callback = callback;
        this.paymentType = paymentType;
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View parent = LayoutInflater.from(context).inflate(R.layout.payment_captcha_verify_dialog, null, false);
        waitingView = parent.findViewById(R.id.mtn_payment_waiting);
        confirmButton = (Button) parent.findViewById(R.id.pay_confirm);
        confirmButton.setOnClickListener(this);
        captchaInput = (EditText) parent.findViewById(R.id.pay_et);
        captchaInput.setOnEditorActionListener(this);
        parent.findViewById(R.id.pay_refresh).setOnClickListener(this);
        captchaImage = (ImageView) parent.findViewById(R.id.pay_captcha);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
        captchaGenerator = new CaptchaGenerator(300, 150);
        captchaImage.setImageBitmap(captchaGenerator.getBitmap());
        captchaImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        TextView header = (TextView) parent.findViewById(R.id.payment_header);
        if (paymentType == PAYMENT_WALLET) {
            header.setText(R.string.credit_payment_header);
        } else if (Session.getInstance().isAccountTypeTwo()) {
            header.setText(R.string.mtn_payment_heder);
        } else {
            header.setText(R.string.mci_payment_header);
        }
        setContentView(parent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_confirm) {
            if (TextUtils.isEmpty(captchaInput.getText())) {
                captchaInput.setError(context.getString(R.string.captcah_empty_error));
            } else if (!captchaGenerator.verify(captchaInput.getText().toString())) {
                captchaInput.setError(context.getString(R.string.captcha_not_correct_error));
            } else {
                confirmButton.setEnabled(false);
                waitingView.setVisibility(View.VISIBLE);
                BaseRequest<Boolean> task;
                if (paymentType == PAYMENT_WALLET) {
                    task = BuyVoucherWalletTask.getInstance();
                    task.setLoader(BuyVoucherLoader.getInstance());
                } else {
                    task = new BaseRequest<Boolean>(BuyVoucherOperatorLoader.getInstance(), null);
                }
                task.setCallback(this);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("VoucherId", String.valueOf(voucherId)));
                task.execute(params);
            }
        } else if (v.getId() == R.id.pay_refresh) {
            captchaInput.setText("");
            captchaGenerator = new CaptchaGenerator(300, 150);
            captchaImage.setImageBitmap(captchaGenerator.getBitmap());
        }
    }

    @Override
    public void onError(Exception exception) {
        dismiss();
        callback.onError(exception);
    }

    @Override
    public void onSuccess(Boolean result) {
        dismiss();
        callback.onSuccess(result);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            confirmButton.performClick();
            return true;
        }
        return false;
    }
}
