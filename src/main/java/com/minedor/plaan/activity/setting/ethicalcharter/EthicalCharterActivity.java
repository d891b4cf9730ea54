/*
 * Writes the ethical charter text id into the launching intent as "TEXT_ID" before
 * HtmlTextViewActivity sets up, then replaces the screen title.
 */
package com.minedor.plaan.activity.setting.ethicalcharter;

import android.os.Bundle;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.htmlviewer.HtmlTextViewActivity;

/**
 * HtmlTextViewActivity with its text given here, as the drawer starts it without one.
 */
public class EthicalCharterActivity extends HtmlTextViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the extra is added first, so the parent's onCreate already finds it
        // on the intent.
        getIntent().putExtra("TEXT_ID", R.string.ethical_charter_text);
        super.onCreate(savedInstanceState);
        setTitle(R.string.ethical_charter);
    }

    @Override
    protected String getScreenName() {
        return "Ethical Charter";
    }
}
