/*
 * Binds one checkbox to the boolean "notification_sound" in the private "notification"
 * preferences. The box starts from the stored value, and each toggle writes the new value straight
 * back, so the preference always holds the last state the user picked.
 */
package com.minedor.plaan.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

/**
 * Turns the notification sound on or off ("notification" / "notification_sound", read by the
 * push service).
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, the same order WebViewActivity uses, so the flag is already
        // in place while BaseActivity's onCreate runs.
        setHasSyncMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        final SharedPreferences preferences = getSharedPreferences("notification", Context.MODE_PRIVATE);
        CheckBox soundBox = (CheckBox) findViewById(R.id.setting_notification_sound_cb);
        // When nothing has been stored yet, the default of true shows the sound as on.
        soundBox.setChecked(preferences.getBoolean("notification_sound", true));
        soundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply commits in memory at once and writes to disk in the background, so
                // toggling never blocks the UI thread.
                preferences.edit().putBoolean("notification_sound", isChecked).apply();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "Setting";
    }
}
