/*
 * Receives GCM pushes handed over by GcmBroadcastReceiver and routes each data message by its
 * type, on the IntentService worker thread. Type 10000 updates server settings in ServerConfig.
 * Types 6 and 7 open a PromotePopup overlay on the main thread. Every other type becomes a system
 * notification that opens SplashActivity with the item attached. Before each message, the sound
 * preference is reloaded into a static flag shared by all instances, and the receiver's wake lock
 * is released after every intent.
 */
package com.minedor.plaan.service.notification.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.notification.NotificationItem;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.api.ServerConfig;
import com.minedor.plaan.service.notification.promote.PromotePopup;

public class GcmIntentService extends IntentService {
    private static final String TAG = "GCMIntentService";
    /**
     * Static, so every instance and every caller of setSoundEnabled share this value; it stays
     * true until a saved preference is loaded.
     */
    private static boolean soundEnabled = true;
    private View overlayView = null;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public GcmIntentService(String name) {
        super(name);
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        GcmIntentService.soundEnabled = soundEnabled;
    }

    /**
     * Reads "notification_sound" from the private "notification" preferences, where a missing key
     * means on. handleNotification calls this first, so a changed setting applies to the next
     * message.
     */
    public void loadSoundPreference() {
        SharedPreferences notifPre = this.getSharedPreferences("notification", MODE_PRIVATE);
        setSoundEnabled(notifPre.getBoolean("notification_sound", true));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        boolean redeliver = true;
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM will be
             * extended in the future with new message types, just ignore any message types you're
             * not interested in, or that you don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                redeliver = true;
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                redeliver = true;
            } /** Notification handling **/
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Parsing the extras and showing the result may throw. Failures are logged and the
                // message is dropped, so control still reaches the wake-lock release below.
                try {
                    // Post notification of received message.
                    NotificationItem item = new NotificationItem(extras);
                    handleNotification(item);
                    redeliver = false;
                } catch (Exception e) {
                    Log.w(TAG, "Can not parse notification", e);
                    redeliver = true;
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Type 10000 carries app settings, types 6 and 7 are promotes, and any other type becomes a
     * plain notification.
     */
    private void handleNotification(NotificationItem item) {
        loadSoundPreference();
        if (item.getType() == 10000) {
            // update base-url
            if (!TextUtils.isEmpty(item.getAppSettingsNotification().getBaseUrl())) {
                ServerConfig.getInstance().setBaseUrl(getApplicationContext(), item.getAppSettingsNotification().getBaseUrl());
            }
            // An empty base URL or a null check-version value leaves the current setting as it is.
            if (item.getAppSettingsNotification().getCheckVersion() != null) {
                ServerConfig.getInstance().setCharkhonehEnabled(getApplicationContext(), item.getAppSettingsNotification().getCheckVersion());
            }
        } else if (item.getType() == 6 || item.getType() == 7) {
            // Only the post happens under the lock; the popup itself is built later on the main
            // thread.
            synchronized (this) {
                showPromote(item);
            }
        } else {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext());
            SpannableString content = buildStyledText(item.getMessage(), R.dimen.general_text_size_small);

            mBuilder.setSmallIcon(R.drawable.ic_notification_logo)
                    .setColor(ContextCompat.getColor(this, R.color.actionbar_red))
                    .setContentTitle(buildStyledText(getString(R.string.app_name), R.dimen.general_text_size_normal))
                    .setContentText(content);

            showNotification(mBuilder, item, content);
        }


    }

    private void showPromote(final NotificationItem item) {
        // Window views must be added on the main thread, but onHandleIntent runs on the worker
        // thread, hence the Handler on the main looper.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new PromotePopup(item, getApplicationContext()).show();
            }
        });
    }


    /**
     * Both spans cover the whole formatted text, using its length rather than the raw input's: the
     * custom font, and an absolute pixel size from the given dimension resource.
     */
    private SpannableString buildStyledText(String content, int dimen) {
        String formatted = TextFormatter.format(content);
        SpannableString styled = new SpannableString(formatted);
        Typeface type = FontUtils.getTypeface(getAssets(), "byekan.ttf");
        styled.setSpan(new RTypefaceSpan(type), 0, formatted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(dimen)), 0, formatted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    private void showNotification(NotificationCompat.Builder mBuilder, NotificationItem item, SpannableString content) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // A random action makes each intent differ under Intent.filterEquals. With flags 0,
        // getActivity then builds a new PendingIntent instead of reusing an older one that holds a
        // previous item.
        intent.setAction("" + Math.random());
        intent.putExtra("FROM_NOTIFICATION", true);
        intent.putExtra("notification_content", item);
        // request code and notification id derived from the notification id
        int id = (int) (item.getId() % 100000000) + 100000000;
        // E.g. id 1234567890 gives 34567890 + 100000000 = 134567890. Non-negative ids fall in
        // 100000000..199999999, and ids a multiple of 100000000 apart share one slot, so the later
        // replaces the earlier.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, 0);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        if (isSoundEnabled())
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // BigTextStyle lets the expanded notification show the full styled message that the
        // collapsed line may cut off.
        mNotificationManager.notify(id, mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content)).build());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (overlayView != null) {
            try {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlayView);
                overlayView = null;
            } catch (Exception ignore) {
            }
        }
    }
}
