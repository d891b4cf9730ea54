/*
 * Shows a swipeable tutorial: a ViewPager fed by TutorialPagerAdapter, a circle indicator bound to
 * that pager, and a skip button that ends the screen. Skipping records in private preferences that
 * the tutorial was seen and then opens the home screen.
 */
package com.minedor.plaan.activity.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.master.BaseActivity;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        // BaseActivity has set up the action bar; it is hidden here, so this screen has none.
        getSupportActionBar().hide();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tutorial_viewpager);
        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.tutorial_indicator);
        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(2);
        viewPager.setPageMarginDrawable(R.color.dark_grey);
        // The adapter has to be set before indicator.setViewPager, because the indicator reads the
        // pager's adapter when it is bound.
        indicator.setViewPager(viewPager);
        findViewById(R.id.tutorial_skip_bt).setOnClickListener(this);
    }

    @Override
    protected String getScreenName() {
        return "tutorial";
    }

    @Override
    public void onClick(View v) {
        // Only the skip button registers this listener, so every click here means skip. apply()
        // writes the flag in the background, and finish() keeps back navigation from returning to
        // the tutorial.
        SharedPreferences sp = getSharedPreferences("agreement", MODE_PRIVATE);
        sp.edit().putBoolean("tororial_seen", true).apply();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The menu built by BaseActivity includes the sync action, and this screen hides it.
        menu.findItem(R.id.action_sync).setVisible(false);
        return result;
    }
}
