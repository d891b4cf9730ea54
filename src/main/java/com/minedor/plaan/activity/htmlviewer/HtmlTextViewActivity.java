/*
 * Shows one string resource as rendered HTML in a single text view. Callers build the launching
 * intent with createIntent, which stores the resource id under the same extra key that onCreate
 * reads back.
 */
package com.minedor.plaan.activity.htmlviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

public class HtmlTextViewActivity extends BaseActivity {
    public static Intent createIntent(Context context, int textId) {
        return new Intent(context, HtmlTextViewActivity.class).putExtra("TEXT_ID", textId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_text_view);
        // The intent must carry extras, as createIntent ensures. The default of -1 marks an intent
        // built without the id, and the check below rejects it.
        int textId = getIntent().getExtras().getInt("TEXT_ID", -1);
        if (textId == -1)
            throw new IllegalArgumentException("Activity must be created with new Intent");
        TextView tv = (TextView) findViewById(R.id.html_text_viewer_tv);
        String text = getString(textId);
        tv.setText(Html.fromHtml(text));
    }

    @Override
    protected String getScreenName() {
        return "Html Text Viewer";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean onCreateResult = super.onCreateOptionsMenu(menu);
        // Hides the sync action added by the base menu. The base result is passed through, so
        // whether the menu shows still follows the parent.
        menu.findItem(R.id.action_sync).setVisible(false);
        return onCreateResult;
    }
}
