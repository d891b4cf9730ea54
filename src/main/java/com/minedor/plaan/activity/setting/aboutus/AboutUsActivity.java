/*
 * Adds the about-us text resource to the launching intent as "TEXT_ID", lets HtmlTextViewActivity
 * build the screen, then sets the drawer's title.
 */
package com.minedor.plaan.activity.setting.aboutus;

import android.os.Bundle;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.htmlviewer.HtmlTextViewActivity;

/**
 * HtmlTextViewActivity with its text given here, as the drawer starts it without one.
 */
public class AboutUsActivity extends HtmlTextViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Has to precede super.onCreate, so the extra is on the intent by the time the parent
        // class builds its content.
        getIntent().putExtra("TEXT_ID", R.string.about_us_text);
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_drawer_about_us);
    }

    @Override
    protected String getScreenName() {
        return "About Us";
    }
}
