/*
 * Feeds a ViewPager from a fixed array of string resources. getCount is the array length, and
 * getItem wraps the resource at that position in a PageFragment. That fragment carries the id in
 * its arguments and builds a bare TextView when shown.
 */
package com.minedor.plaan.activity.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minedor.plaan.R;

/**
 * One page per tutorial text, each a centred line of white text.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order follows this array, and adding an id adds a page with no other change.
     */
    private static final int[] PAGES = {R.string.tutorial_page_browse, R.string.tutorial_page_pay, R.string.tutorial_page_voucher};

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks only for positions below getCount, so the index stays in
        // range. With these three ids, position 2 gives the voucher page.
        return PageFragment.newInstance(PAGES[position]);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class PageFragment extends Fragment {
        private static final String TEXT_ID = "TEXT_ID";

        /**
         * The id goes into the arguments bundle rather than a field, so it survives the system
         * recreating the fragment through its no-argument constructor.
         */
        static PageFragment newInstance(int textId) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(TEXT_ID, textId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // No layout is inflated; the page is a plain TextView returned unattached, so
            // container is not used.
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setText(getArguments().getInt(TEXT_ID));
            return textView;
        }
    }
}
