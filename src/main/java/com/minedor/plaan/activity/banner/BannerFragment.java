package com.minedor.plaan.activity.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The banner slot at the top of a home tab, for a category, genre and tab. No banner source is
 * known for the slot (the tab's banners come with its home items), so it stays empty and
 * initTracker, the reload, has nothing to load.
 */
public class BannerFragment extends Fragment {

    public static BannerFragment newInstance(int categoryId, int genreId, int tabId) {
        Bundle arguments = new Bundle();
        arguments.putInt("CATEGORY_ID", categoryId);
        arguments.putInt("GENRE_ID", genreId);
        arguments.putInt("TAB_ID", tabId);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initTracker() {
    }
}
