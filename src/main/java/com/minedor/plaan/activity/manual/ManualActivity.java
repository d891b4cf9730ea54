package com.minedor.plaan.activity.manual;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

import java.util.ArrayList;

public class ManualActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity);
        ListView manualLv = (ListView) findViewById(R.id.manual_lv);
        // The list starts empty, so the manual shows no rows until drawable ids are added here.
        ArrayList<Integer> items = new ArrayList<>();
        ImageRowAdapter adapter = new ImageRowAdapter(items);
        manualLv.setAdapter(adapter);
    }

    @Override
    protected String getScreenName() {
        return "Manual Activity";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is ignored; returning true always shows the menu, with sync
        // hidden.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_sync).setVisible(false);
        return true;
    }
}
