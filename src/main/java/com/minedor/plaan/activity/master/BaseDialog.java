/*
 * Base for dialogs that report failures as toasts styled with the app font. showError logs every
 * exception, then toasts a FilmNetException's own message unless its code is 401 or the message is
 * empty, and toasts a generic connection message for any other exception. styleText builds the
 * text for both toasts.
 */
package com.minedor.plaan.activity.master;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.Toast;

import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.R;

public abstract class BaseDialog extends AlertDialog {
    /**
     * The same context handed to AlertDialog, kept for toasts, resources and font assets.
     */
    protected Context context;

    protected BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void showError(String tag, Exception exception) {
        Log.d(tag, exception.getMessage(), exception);
        // A 401 produces no toast here at all, only the log entry above.
        if (exception instanceof FilmNetException) {
            if (((FilmNetException) exception).getErrorCode() != 401 && !TextUtils.isEmpty(((FilmNetException) exception).getErrorMessage()))
                Toast.makeText(context, styleText(((FilmNetException) exception).getErrorMessage(), R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, styleText(context.getResources().getString(R.string.connection_error_message), R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
        }

    }

    public SpannableString styleText(String text, int dimenResId) {
        // Spans are set after formatting, so their bounds use the length of formattedText, not of
        // the raw text.
        String formattedText = TextFormatter.format(text);
        SpannableString spannableString = new SpannableString(formattedText);
        RTypefaceSpan byekan = new RTypefaceSpan(FontUtils.getTypeface(context.getAssets(), "byekan.ttf"));
        spannableString.setSpan(byekan, 0, formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getDimensionPixelSize turns the dimen into whole pixels, which is what this one-argument
        // AbsoluteSizeSpan constructor expects.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(dimenResId));
        spannableString.setSpan(absoluteSizeSpan, 0, formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
