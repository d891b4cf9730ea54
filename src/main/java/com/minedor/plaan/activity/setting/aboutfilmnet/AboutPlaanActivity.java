/*
 * Puts the about text resource into the launching intent as "TEXT_ID", then lets
 * HtmlTextViewActivity build the screen from it and replaces the title afterwards.
 */
package com.minedor.plaan.activity.setting.aboutfilmnet;

import android.os.Bundle;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.htmlviewer.HtmlTextViewActivity;

/**
 * HtmlTextViewActivity with its text given here, as the drawer starts it without one.
 */
public class AboutPlaanActivity extends HtmlTextViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so the extra is already on the intent when the parent class
        // sets up its view.
        getIntent().putExtra("TEXT_ID", R.string.about_plaan_text);
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_film_net);
    }

    @Override
    protected String getScreenName() {
        return "About Plaan";
    }
}
