/*
 * Shows a promote as a floating system overlay window and submits the user's answer. show inflates
 * the layout, wires the shared PromoteRequester to PromoteSubmitService with this popup as
 * callback, and adds the view to the WindowManager, so it must run on the main thread. On confirm,
 * type 6 sends only the promote id, while type 7 also lists choices and sends the chosen vote id.
 * onSuccess toasts the server message and closes the window; onError re-enables the button.
 */
package com.minedor.plaan.service.notification.promote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.notification.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PromotePopup implements View.OnClickListener, ResponseCallback<String> {
    private static final String TAG = PromotePopup.class.getName();
    private WindowManager windowManager;
    private View popupView;
    private NotificationItem promote;
    private Button confirmButton;
    private Context context;
    /**
     * Both are process-wide singletons, so every popup shares one requester. show overwrites its
     * callback, so results go to the most recently shown popup.
     */
    PromoteSubmitService promoteService = PromoteSubmitService.getInstance();
    PromoteRequester requester = PromoteRequester.getInstance();
    private RadioGroup choiceGroup;
    private View progressBar;
    private boolean choicesLoaded = false;

    public PromotePopup(NotificationItem promote, Context context) {
        this.promote = promote;
        this.context = context;

    }

    @SuppressLint("InflateParams")
    public void show() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.promot_view, null, false);
        // TYPE_PHONE draws above other apps without an activity, and FLAG_NOT_FOCUSABLE leaves key
        // input with the window behind. The window is centered, then offset 100 pixels upward.
        WindowManager.LayoutParams params_wmlp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params_wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params_wmlp.x = 0;
        params_wmlp.y = -100;

        requester.setCallback(PromotePopup.this);
        requester.setService(promoteService);
        bindViews();


        windowManager.addView(popupView, params_wmlp);
    }

    private void bindViews() {
        confirmButton = (Button) popupView.findViewById(R.id.promote_confirmBt);
        popupView.findViewById(R.id.promote_close_iv).setOnClickListener(this);
        ((TextView) popupView.findViewById(R.id.promote_title_tv)).setText(promote.getMessage());
        ((TextView) popupView.findViewById(R.id.promote_message_tv)).setText(promote.getContent());
        choiceGroup = (RadioGroup) popupView.findViewById(R.id.promote_rg);
        progressBar = popupView.findViewById(R.id.promote_pb);
        // Only vote promotes (type 7) get choices; for type 6 the radio group stays empty.
        if (promote.getType() == 7) {
            addChoices();
        }

        confirmButton.setOnClickListener(this);
    }

    private void addChoices() {
        // choicesLoaded keeps a second call from adding every choice again.
        if (!choicesLoaded) {
            for (PromoteChoice choice : promote.getPromoteContent().getChoices()) {
                RadioButton ch = (RadioButton) LayoutInflater.from(context).inflate(R.layout.promote_item_view, choiceGroup, false);
                ch.setTag(choice.getVoteId());
                ch.setText(choice.getText());
                choiceGroup.addView(ch);
                // RadioGroup keeps only one button checked, so if several choices are marked
                // selected, the last one in the list wins.
                if (choice.isSelected()) {
                    choiceGroup.check(ch.getId());
                }
            }
            choicesLoaded = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.promote_confirmBt:
                if (promote.getType() == 6) {
                    // Showing progress and disabling confirm block repeat submissions until
                    // onSuccess or onError re-enables the button.
                    progressBar.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("Id", String.valueOf(promote.getId())));
                    requester.execute(params);
                } else if (promote.getType() == 7) {
                    // -1 means no radio button is checked, so nothing is sent and the user is
                    // asked to pick one.
                    if (choiceGroup.getCheckedRadioButtonId() == -1) {
                        Toast.makeText(context, R.string.promote_no_choice_error, Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        confirmButton.setEnabled(false);
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("Id", String.valueOf(promote.getId())));
                        // The tag holds the choice's voteId set in addChoices; e.g. promote id 42
                        // with choice 3 sends Id=42 and SelectedId=3.
                        int choiceId = (Integer) ((RadioButton) popupView.findViewById(choiceGroup.getCheckedRadioButtonId())).getTag();
                        params.add(new BasicNameValuePair("SelectedId", String.valueOf(choiceId)));
                        requester.execute(params);
                    }
                }
                break;
            case R.id.promote_close_iv:
                dismiss();
                break;
        }
    }

    private void dismiss() {
        // the close icon may have removed it before the server answered
        if (popupView.getParent() != null) {
            windowManager.removeView(popupView);
        }

    }

    @Override
    public void onError(Exception e) {
        progressBar.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
        Log.d(TAG, e.getMessage(), e);

        // A FilmNetException shows its own message, unless its code is 401 or the message is
        // empty, in which case nothing is shown. Any other exception shows the generic connection
        // error. The popup stays open so the user can retry.
        if (e instanceof FilmNetException) {
            if (((FilmNetException) e).getErrorCode() != 401 && !TextUtils.isEmpty(((FilmNetException) e).getErrorMessage()))
                Toast.makeText(context, ((FilmNetException) e).getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
        // An empty server message closes the popup without a toast.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(context, TextFormatter.format(message), Toast.LENGTH_LONG).show();
        dismiss();
    }
}
