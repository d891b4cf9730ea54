/*
 * Shows the manual as a scrolling list of page images. Three page drawables go to ImageRowAdapter
 * in page order, and the sync action is hidden from the menu.
 */
package com.minedor.plaan.activity.manual;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ManualActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity);
        ListView manualLv = (ListView) findViewById(R.id.manual_lv);
        // One image row per manual page.
        ArrayList<Integer> items = new ArrayList<>(Arrays.asList(R.drawable.manual_page_1, R.drawable.manual_page_2,
                R.drawable.manual_page_3));
        ImageRowAdapter adapter = new ImageRowAdapter(items);
        manualLv.setAdapter(adapter);
    }

    @Override
    protected String getScreenName() {
        return "Manual Activity";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_sync).setVisible(false);
        // The base result is dropped and true is returned, so the menu is always displayed with
        // sync hidden.
        return true;
    }
}
