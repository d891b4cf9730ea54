/*
 * Hosts the home screen: a ViewPager of tab pages built from the application's home sections, a
 * tab indicator bound to it, and a footer user-info fragment. If the application has no sections
 * the activity finishes at once and its fields stay null, which is why later callbacks check them.
 * The pager starts on index sections.size(), which is the last page: with a live tab the count is
 * size + 1, and without one ViewPager clamps the index to count - 1. onNewIntent and back presses
 * return to that same page.
 */
package com.minedor.plaan.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.home.homefagment.UserInfoFragment;
import com.minedor.plaan.activity.home.tab.TabData;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.application.FilmNetApplication;

import java.util.List;

public class HomeActivity extends BaseActivity {
	private ViewPager viewPager;
	private List<TabData> sections;
	private UserInfoFragment footerFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setBackEnabled(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		sections = ((FilmNetApplication) getApplication()).getHomeItems();
		// finish() does not stop onCreate, so the else branch keeps every other view setup out of
		// this case.
		if (sections == null) {
			finish();
		} else {
			final HomePagerAdapter adapter =
				new HomePagerAdapter(getSupportFragmentManager(), this, sections);
			viewPager = (ViewPager) findViewById(R.id.home_view_pager);
			// Keeps up to ten pages on each side alive, so a typical set of tabs is not rebuilt
			// while the user swipes between them.
			viewPager.setOffscreenPageLimit(10);
			viewPager.setAdapter(adapter);

			TabPageIndicator mTabIndicator = (TabPageIndicator) findViewById(R.id.home_tab_indicator);

			mTabIndicator.setViewPager(viewPager);
			// Example: with 4 sections and a live tab the pager has 5 pages and index 4 is the
			// last; without the live tab, index 4 is clamped to page 3.
			viewPager.setCurrentItem(sections.size(), true);
			footerFragment = new UserInfoFragment();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_footer_fragment,
					footerFragment).commit();
		}
	}

	@Override
	protected String getScreenName() {
		return "Home";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// footerFragment is null when onCreate finished early, so the refresh is skipped then.
		if (footerFragment != null) footerFragment.refreshVisibility();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (viewPager != null) {
			// With no sections there is no start page to return to, so the current page is left as
			// it is.
			if (sections == null || sections.size() == 0) return;
			viewPager.setCurrentItem(sections.size(), true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only from the last page, the start page, or when there are no
		// sections. From any other page it jumps to page sections.size(), the start page.
		if (sections == null || sections.size() == 0 || viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
			super.onBackPressed();
		} else {
			// Without a live tab this index is one past the end and ViewPager clamps it to the
			// last page.
			viewPager.setCurrentItem(sections.size());
		}
	}

}
