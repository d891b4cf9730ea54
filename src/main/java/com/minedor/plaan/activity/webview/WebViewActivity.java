/*
 * createIntent stores the URL in the intent as "URL", and onCreate loads that string into the
 * layout's WebView. A plain WebViewClient is installed, so tapped links load in the same view
 * instead of being handed to another app.
 */
package com.minedor.plaan.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

/**
 * Shows a banner's link inside the app; links it opens stay in the same view.
 */
public class WebViewActivity extends BaseActivity {

    public static Intent createIntent(Context context, String url, int urlType) {
        return new Intent(context, WebViewActivity.class).putExtra("URL", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasSyncMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        // getStringExtra returns null when the "URL" extra is missing.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    protected String getScreenName() {
        return "Web View";
    }
}
