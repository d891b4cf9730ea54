/*
 * Maps ViewPager positions to tab fragments and to styled tab titles. When live is enabled, a flag
 * read once from the application in the constructor, position 0 is a live page and every later
 * position is shifted down by one into the sections list; otherwise positions map straight onto
 * sections. A section whose id is zero or less becomes a movie list fragment, and one with a
 * positive id becomes a home fragment. Each title is drawn in the byekan font at the normal text
 * size minus 2 px.
 */
package com.minedor.plaan.activity.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.home.homefagment.HomeFragment;
import com.minedor.plaan.activity.home.homefagment.live.LiveFragment;
import com.minedor.plaan.activity.home.tab.TabData;
import com.minedor.plaan.activity.master.BaseFragment;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movielist.MovieListFragment;
import com.minedor.plaan.application.FilmNetApplication;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
	private List<TabData> sections;
	private boolean hasLiveTab;
	private Context context;

	public HomePagerAdapter(FragmentManager fm, Context context,
		List<TabData> section) {
		super(fm);
		this.context = context;
		this.sections = section;
		// The context must be a BaseActivity or this cast throws; a later change to the live
		// setting is not seen by this adapter.
		hasLiveTab =
			((FilmNetApplication) ((BaseActivity) context).getApplication()).isLiveEnabled();
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		if (hasLiveTab) {
			if (position == 0)
				fragment = new LiveFragment();
			else {
				// Skips the live page, e.g. position 3 reads sections[2].
				TabData sect = sections.get(position - 1);
				// Ids of zero or below open a plain movie list for the category instead of a home
				// page.
				if (sect.getId() <= 0)
					fragment = MovieListFragment.newInstanceFromCategory(sect);
				else
					fragment = HomeFragment.newInstance(sect);
			}
		} else {
			TabData sect = sections.get(position);
			if (sect.getId() <= 0)
				fragment = MovieListFragment.newInstanceFromCategory(sect);
			else
				fragment = HomeFragment.newInstance(sect);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// A null sections list yields no pages; otherwise, e.g., 4 sections give 5 pages with the
		// live tab and 4 without.
		int count = 0;
		if (sections != null) {
			if (hasLiveTab)
				count = sections.size() + 1;
			else
				count = sections.size();
		}
		return count;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		SpannableString sString;
		if (hasLiveTab) {
			String title = "";
			if (position == 0) {
				title = context.getString(R.string.home_live_title);
			} else {
				title = sections.get(position - 1).getName();
			}
			sString = new SpannableString(title);
			Typeface fontBYekan =
				FontUtils.getTypeface(context.getAssets(), "byekan.ttf");
			// Each span covers the whole title, and EXCLUSIVE_EXCLUSIVE keeps text later inserted
			// at either end unstyled.
			sString.setSpan(new RTypefaceSpan(fontBYekan), 0, title.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The size span is in pixels, e.g. a normal text size of 32 px makes titles 30 px.
			sString.setSpan(
				new AbsoluteSizeSpan(context.getResources()
					.getDimensionPixelSize(
						R.dimen.general_text_size_normal) - 2), 0,
				title.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			String title = sections.get(position).getName();
			sString = new SpannableString(title);
			Typeface fontBYekan =
				FontUtils.getTypeface(context.getAssets(), "byekan.ttf");
			sString.setSpan(new RTypefaceSpan(fontBYekan), 0, title.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sString.setSpan(
				new AbsoluteSizeSpan(context.getResources()
					.getDimensionPixelSize(
						R.dimen.general_text_size_normal) - 2), 0,
				title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sString;
	}
}
