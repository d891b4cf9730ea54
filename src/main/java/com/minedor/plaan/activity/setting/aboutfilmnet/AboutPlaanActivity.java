package com.minedor.plaan.activity.setting.aboutfilmnet;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

public class AboutPlaanActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasSyncMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_text_view);
        setTitle(R.string.about_film_net);
        ((TextView) findViewById(R.id.html_text_viewer_tv)).setText(Html.fromHtml(getString(R.string.about_plaan_text)));
    }

    @Override
    protected String getScreenName() {
        return "About Plaan";
    }
}
