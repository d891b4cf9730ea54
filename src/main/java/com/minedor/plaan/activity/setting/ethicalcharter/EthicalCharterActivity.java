package com.minedor.plaan.activity.setting.ethicalcharter;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

public class EthicalCharterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasSyncMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_text_view);
        setTitle(R.string.ethical_charter);
        ((TextView) findViewById(R.id.html_text_viewer_tv)).setText(Html.fromHtml(getString(R.string.ethical_charter_text)));
    }

    @Override
    protected String getScreenName() {
        return "Ethical Charter";
    }
}
