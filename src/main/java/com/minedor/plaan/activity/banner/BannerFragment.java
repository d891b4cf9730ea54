/*
 * Builds a horizontal row inside a scroll view and starts a banner request as the view is created.
 * When the result arrives, it fills the row with one screen-wide HomeItemView per item. The
 * category, genre and tab ids are stored in the arguments by newInstance and sent as request
 * parameters on every load. Errors go to the host activity's showError.
 */
package com.minedor.plaan.activity.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItemView;
import com.minedor.plaan.activity.master.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The banner slot at the top of a home tab, for a category, genre and tab: the slot's banners in
 * a horizontal row, each shown and opened as a home item's banner. With no banners the slot takes
 * no room. loadBanners loads them again.
 */
public class BannerFragment extends Fragment implements ResponseCallback<List<HomeItem>> {
    private static final String TAG = BannerFragment.class.getName();
    /**
     * One request per fragment, with this fragment as its callback. Each load starts a new task,
     * and its result goes to whichever row is current when it arrives.
     */
    private final BaseRequest<List<HomeItem>> request = new BaseRequest<>(new BannerLoader(), this);
    private LinearLayout row;

    public static BannerFragment newInstance(int categoryId, int genreId, int tabId) {
        // Arguments survive recreation of the fragment. The fragment must be made through
        // newInstance, or loadBanners has no arguments to read.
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
        HorizontalScrollView slot = new HorizontalScrollView(inflater.getContext());
        row = new LinearLayout(inflater.getContext());
        slot.addView(row);
        // Every new view starts a fresh load, so a view rebuilt from the back stack reloads its
        // banners.
        loadBanners();
        return slot;
    }

    public void loadBanners() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("categoryId", String.valueOf(getArguments().getInt("CATEGORY_ID"))));
        params.add(new BasicNameValuePair("genreId", String.valueOf(getArguments().getInt("GENRE_ID"))));
        params.add(new BasicNameValuePair("tabId", String.valueOf(getArguments().getInt("TAB_ID"))));
        request.load(params);
    }

    @Override
    public void onSuccess(List<HomeItem> banners) {
        // Results can arrive after the fragment has been detached, and then no views are built.
        if (getActivity() == null || !isAdded())
            return;
        // Cleared first, so a reload replaces the banners instead of adding to them.
        row.removeAllViews();
        for (HomeItem banner : banners) {
            HomeItemView bannerView = new HomeItemView(getActivity());
            bannerView.bind(banner);
            // Each banner gets the full screen width in pixels, so one fills the screen and the
            // others scroll into view.
            row.addView(bannerView, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onError(Exception e) {
        // The host must be a BaseActivity for this cast to hold.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showError(TAG, e);
    }
}
