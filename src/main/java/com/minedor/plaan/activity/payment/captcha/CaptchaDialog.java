/*
 * Shows a dialog that makes the user copy a generated captcha image before a movie payment is
 * sent, then hands the payment result to the caller. The constructor builds the views. Confirming,
 * by button or by the keyboard's done action, checks the input against the current captcha
 * generator. On a match it disables the button, shows the waiting view and starts the request for
 * the chosen payment method. The dialog is itself the request's callback: success or error
 * dismisses it, and the outcome is then forwarded to the callback given to the constructor.
 */
package com.minedor.plaan.activity.payment.captcha;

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

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.payment.captcha.mci.MciPaymentTask;
import com.minedor.plaan.activity.payment.captcha.mtn.MtnPaymentTask;
import com.minedor.plaan.activity.payment.purchase.PurchaseRequest;
import com.minedor.plaan.util.captcha.CaptchaGenerator;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CaptchaDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener, ResponseCallback<Boolean> {
    /**
     * Values for paymentMethod; any value other than 1 or 2 gets the credit header, but
     * startPayment accepts only 1, 2 and 3, so a value such as 4 shows the credit header and then
     * throws on confirm.
     */
    public static int PAYMENT_MTN = 1;
    public static int PAYMENT_MCI = 2;
    public static int PAYMENT_CREDIT = 3;
    private int movieId;
    /**
     * Caller's listener; it receives the payment outcome only after the dialog has been dismissed.
     */
    private ResponseCallback<Boolean> callback;
    private int paymentMethod;
    private View waitingView;
    private EditText captchaInput;
    private Button confirmButton;
    private ImageView captchaImage;
    /**
     * Holds the captcha currently shown; it is replaced on refresh, so only text typed for the
     * latest image can verify.
     */
    private CaptchaGenerator captchaGenerator;
    private Context context;

    public CaptchaDialog(Context context, int movieId, ResponseCallback<Boolean> callback, int paymentMethod) {
        super(context);
        this.movieId = movieId;
        this.callback = callback;
        this.paymentMethod = paymentMethod;
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View parent = LayoutInflater.from(context).inflate(R.layout.payment_captcha_verify_dialog, null, false);
        waitingView = parent.findViewById(R.id.mtn_payment_waiting);
        confirmButton = (Button) parent.findViewById(R.id.pay_confirm);
        confirmButton.setOnClickListener(this);
        captchaInput = (EditText) parent.findViewById(R.id.pay_et);
        captchaInput.setOnEditorActionListener(this);
        parent.findViewById(R.id.pay_refresh).setOnClickListener(this);
        captchaImage = (ImageView) parent.findViewById(R.id.pay_captcha);
        // Converts 200 dp by 100 dp to pixels, e.g. 400 by 200 px at a density of 2.0; the 300 and
        // 150 passed to the generator keep the same 2:1 ratio.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
        captchaGenerator = new CaptchaGenerator(300, 150);
        captchaImage.setImageBitmap(captchaGenerator.getBitmap());
        captchaImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        if (paymentMethod == PAYMENT_MTN) {
            ((TextView) parent.findViewById(R.id.payment_header)).setText(R.string.mtn_payment_heder);
        } else if (paymentMethod == PAYMENT_MCI) {
            ((TextView) parent.findViewById(R.id.payment_header)).setText(R.string.mci_payment_header);
        } else {
            ((TextView) parent.findViewById(R.id.payment_header)).setText(R.string.credit_payment_header);
        }
        setContentView(parent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_confirm) {
            // Empty input and wrong input each put an error on the field and leave the dialog open
            // for another try.
            if (TextUtils.isEmpty(captchaInput.getText())) {
                captchaInput.setError(context.getString(R.string.captcah_empty_error));
            } else if (!captchaGenerator.verify(captchaInput.getText().toString())) {
                captchaInput.setError(context.getString(R.string.captcha_not_correct_error));
            } else {
                // The button is disabled and the waiting view shown before the request starts;
                // both outcomes dismiss the dialog, so nothing here enables the button again.
                confirmButton.setEnabled(false);
                waitingView.setVisibility(View.VISIBLE);
                startPayment();

            }
        } else if (v.getId() == R.id.pay_refresh) {
            // Clears the old answer and swaps in a new generator and image, so text typed for the
            // previous image no longer verifies.
            captchaInput.setText("");
            captchaGenerator = new CaptchaGenerator(300, 150);
            captchaImage.setImageBitmap(captchaGenerator.getBitmap());
        }
    }

    /**
     * Starts the payment for the movie; the outcome comes back to this dialog.
     */
    protected void startPayment() {
        // Each getInstance returns one shared task per method, so the callback set below lands on
        // that shared object; an unknown method throws before any request is made.
        BaseRequest<Boolean> task;
        if (paymentMethod == PAYMENT_MCI) {
            task = MciPaymentTask.getInstance();
        } else if (paymentMethod == PAYMENT_MTN) {
            task = MtnPaymentTask.getInstance();
        } else if (paymentMethod == PAYMENT_CREDIT) {
            task = PurchaseRequest.getInstance();
        } else {
            throw new InvalidParameterException("Invalid payment method passed to dialog");
        }
        task.setCallback(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The only parameter sent is the movie id as decimal text, e.g. 42 becomes "42".
        params.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
        task.execute(params);
    }

    @Override
    public void onError(Exception exception) {
        // Errors show no message here; the caller's onError decides what the user sees.
        dismiss();
        callback.onError(exception);
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        // Success shows a long toast before dismissing, then passes the server's Boolean on
        // unchanged.
        Toast.makeText(context, R.string.payment_successfull, Toast.LENGTH_LONG).show();
        dismiss();
        callback.onSuccess(aBoolean);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Routes the keyboard's done action through the same checks as the confirm button and
            // consumes it; other actions return false and get default handling.
            confirmButton.performClick();
            handled = true;
        }
        return handled;
    }
}
