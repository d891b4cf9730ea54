/*
 * Base for fragments that adds analytics and error reporting. On creation it fetches the app
 * tracker and, if the subclass names a screen, sends a screen view to Google Analytics and an
 * Adjust event. trackEvent reuses that tracker, so it works only after onCreate. showError logs
 * the exception, then on a 401 FilmNetException shows an invalid-token toast, clears the session
 * and restarts at the splash screen. Other FilmNetExceptions toast their own message and other
 * exceptions a connection message, each only while the fragment is attached.
 */
package com.minedor.plaan.activity.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.application.FilmNetApplication;

public abstract class BaseFragment extends Fragment {
    /**
     * Null until onCreate runs initTracker.
     */
    protected Tracker tracker;

    protected void showError(String tag, Exception exception) {
        Activity activity = getActivity();
        Log.d(tag, exception.getMessage(), exception);
        if (exception instanceof FilmNetException) {
            if (((FilmNetException) exception).getErrorCode() == 401) {
                // This path needs only a non-null activity, not isAdded, because it uses the
                // activity directly to start the splash screen and finish itself.
                if (activity != null) {
                    Toast.makeText(activity, getString(R.string.invalid_token_message), Toast.LENGTH_LONG).show();
                    Session.getInstance().clear(getActivity());
                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                    // The splash starts in a cleared task, so back leaves no screen that relied on
                    // the cleared session, whether or not a splash instance is still in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // The host activity is finished after the splash start is requested.
                    activity.finish();
                }
            } else if (!TextUtils.isEmpty(((FilmNetException) exception).getErrorMessage()) && activity != null && isAdded())
                Toast.makeText(activity, styleText(((FilmNetException) exception).getErrorMessage(), R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();

        } else if (activity != null && isAdded()) {
            Toast.makeText(activity, styleText(getString(R.string.connection_error_message), R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
        }

    }

    public SpannableString styleText(String text, int dimenResId) {
        String formattedText = TextFormatter.format(text);
        SpannableString spannableString = new SpannableString(formattedText);
        // getActivity() must be non-null here, which the callers in this class check before
        // calling.
        RTypefaceSpan byekan = new RTypefaceSpan(FontUtils.getTypeface(getActivity().getAssets(), "byekan.ttf"));
        spannableString.setSpan(byekan, 0, formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(dimenResId));
        spannableString.setSpan(absoluteSizeSpan, 0, formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returning null or an empty string skips the screen-view hits, but the tracker is still
     * fetched so trackEvent keeps working.
     */
    protected abstract String getScreenName();

    private void initTracker() {
        // onCreate runs after the fragment is attached, so getActivity() is available for this
        // lookup.
        FilmNetApplication application = (FilmNetApplication) getActivity().getApplication();
        tracker = application.getTracker(FilmNetApplication.TrackerId.APP_TRACKER);
        String screenName = getScreenName();
        if (!TextUtils.isEmpty(screenName)) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());

            // Example: a screen named "Home" produces an Adjust event built from "Screen View:
            // Home".
            AdjustEvent adjustEvent = new AdjustEvent("Screen View: " + screenName);
            Adjust.trackEvent(adjustEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTracker();
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        // The three parts are joined with single spaces, for example "Movie Play Trailer". A null
        // label becomes the text "null" through string concatenation.
        AdjustEvent adjustEvent = new AdjustEvent(category + " " + action + " " + label);
        Adjust.trackEvent(adjustEvent);
    }
}
