/*
 * Shows one tab of the home screen: a banner strip, category and genre pickers, three shortcut
 * images that open a genre's movie list, and a vertical list of home items for that tab. The tab
 * comes from the fragment arguments. Its id keys both the banner request and the per-tab
 * HomeItemsLoader, whose cached item list lets a recreated view redraw without a new request. The
 * loader reports back through this fragment's ResponseCallback, which is attached in setupViews
 * and onResume and detached in onStop, so results that arrive while the fragment is stopped are
 * not delivered here. The sync menu item reloads banners and items.
 */
package com.minedor.plaan.activity.home.homefagment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.banner.BannerFragment;
import com.minedor.plaan.activity.home.tab.TabData;
import com.minedor.plaan.activity.home.homefagment.category.CategoryDialog;
import com.minedor.plaan.activity.home.homefagment.genre.GenreDialog;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItemView;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.master.BaseFragment;
import com.minedor.plaan.activity.master.category.CategoryItem;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.application.FilmNetApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
        ResponseCallback<List<HomeItem>> {

    private static final String TAG = BaseFragment.class.getName();
    private LinearLayout itemsHolder;
    private ScrollView scrollView;
    private HomeItemsLoader itemLoader;
    private int tabId;
    private View rootView;
    private BannerFragment bannerFragment;
    boolean hideHeader = false;
    /**
     * Holds the views built for the current item list so their teasers can be paused; it is
     * cleared whenever the holder is rebuilt.
     */
    private List<HomeItemView> itemViews = new ArrayList<>();
    /**
     * The tab is stored in the arguments so it survives fragment recreation; readTabArguments
     * needs these arguments, so instances must be created here.
     */
    public static HomeFragment newInstance(TabData tab) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("TAB_TAG", tab);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        // A banner fragment from an earlier view would otherwise stay in the child manager;
        // setupViews adds a fresh one to the new view.
        if (bannerFragment != null)
            getChildFragmentManager().beginTransaction().remove(bannerFragment).commit();
        readTabArguments();

        // A root view kept from an earlier call is detached from its old parent before a new one
        // is inflated in its place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = layoutInflater.inflate(R.layout.home_fragment, viewGroup, false);
        } catch (InflateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        setupViews();
        return rootView;
    }

    private void readTabArguments() {
        TabData tab = (TabData) getArguments().getSerializable("TAB_TAG");
        this.tabId = tab.getId();
        this.hideHeader = tab.isHideGenrePanel();
    }

    private void setupViews() {
        if (hideHeader)
            rootView.findViewById(R.id.home_header_holder).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.home_header_holder).setVisibility(View.VISIBLE);
        bannerFragment = BannerFragment.newInstance(0, 0, tabId);
        getChildFragmentManager().beginTransaction().replace(R.id.home_banner_holder, bannerFragment).commit();
        scrollView = (ScrollView) rootView.findViewById(R.id.home_scroll);
        // Blocking descendant focus stops a focusable item view from making the scroll view jump
        // to it when the list is filled.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BLOCK_DESCENDANTS);
        rootView.findViewById(R.id.home_category_bt).setOnClickListener(this);
        rootView.findViewById(R.id.home_genre_bt).setOnClickListener(this);
        itemsHolder = (LinearLayout) rootView.findViewById(R.id.home_items_holder);
        itemViews.clear();

        // Loader and fetcher are shared per tab id, so a tab that has already loaded shows its
        // cached items at once instead of sending a request.
        itemLoader = HomeItemsLoader.getInstance(tabId);
        itemLoader.setFetcher(HomeItemsFetcher.getInstance(tabId));
        itemLoader.setCallback(this);
        if (itemLoader.getItems() == null) {
            loadItems();
        } else {
            showItems(itemLoader.getItems());
        }
        rootView.findViewById(R.id.home_hollywood_iv).setOnClickListener(this);
        rootView.findViewById(R.id.home_bollywood_iv).setOnClickListener(this);
        rootView.findViewById(R.id.home_iranian_iv).setOnClickListener(this);
    }

    /**
     * The holder and the view list are cleared first so a reload replaces the list instead of
     * appending to it; for tab id 3 the request carries Id=3.
     */
    private void loadItems() {
        itemsHolder.removeAllViews();
        itemViews.clear();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("Id", String.valueOf(tabId)));
        itemLoader.load(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_category_bt:
                CategoryDialog categoryDialog = new CategoryDialog(
                        getActivity(),
                        ((FilmNetApplication) getActivity().getApplication()).getCategories()
                );
                categoryDialog.show();
                break;
            case R.id.home_hollywood_iv:
                openMovieList(CategoryItem.HOLLYWOOD_GENRE_ID);
                break;
            case R.id.home_bollywood_iv:
                openMovieList(CategoryItem.BOLLYWOOD_GENRE_ID);
                break;
            case R.id.home_iranian_iv:
                openMovieList(CategoryItem.IRANIAN_GENRE_ID);
                break;
            case R.id.home_genre_bt:
                GenreDialog genreDialog = new GenreDialog(
                        getActivity(),
                        ((FilmNetApplication) getActivity().getApplication()).getGenres()
                );
                genreDialog.show();
        }
    }

    /**
     * Looks up the genre's display name in the application's genre list, then opens the movie list
     * filtered to that id.
     */
    private void openMovieList(int genreId) {
        // The title stays empty when no genre has a matching id.
        String title = "";
        for(CategoryItem item : ((FilmNetApplication) getActivity().getApplication()).getGenres()) {
            if(item.getId() == genreId) {
                title = item.getName();
                break;
            }
        }
        startActivity(MovieListActivityWithFragment.createGenreIntent(getActivity(), title, 1, 0, genreId));
    }

    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    /**
     * Besides drawing the items, this hides the refresh spinner that the sync menu item showed.
     */
    @Override
    public void onSuccess(List<HomeItem> result) {
        showItems(result);
        if (getActivity() != null && isAdded())
            ((BaseActivity) getActivity()).hideRefreshSpinner();
    }

    /**
     * Stores the list in the loader cache and adds one bound HomeItemView per item, in list order.
     * Nothing happens when the fragment is detached, and a null list adds no views.
     */
    private void showItems(List<HomeItem> result) {
        if (getActivity() != null && isAdded()) {
            if (result != null) {
                itemLoader.setItems(result);
                for (HomeItem item : result) {
                    HomeItemView itemView = new HomeItemView(getActivity());
                    itemView.bind(item);
                    itemsHolder.addView(itemView);
                    itemViews.add(itemView);
                }
                // This first scroll runs before the new children are measured; the layout listener
                // below repeats it once they are.
                if (scrollView != null)
                    scrollView.scrollTo(0, scrollView.getTop());
            }
            // Scroll back to the top once the items have been laid out
            itemsHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the scroll runs once per
                    // showItems; the removal method was renamed in API 16, hence the version
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        itemsHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        itemsHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (scrollView != null) {
                        scrollView.scrollTo(0, scrollView.getTop());
                    }
                }
            });
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    /**
     * Sync shows the refresh spinner, reloads banners and items, and consumes the event. Any
     * exception is logged and reported as an "Error" event, and the item then goes to the default
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        try {
            if (item.getItemId() == R.id.action_sync) {
                if (getActivity() != null && isAdded())
                    ((BaseActivity) getActivity()).showRefreshSpinner(item);
                if (bannerFragment != null)
                    bannerFragment.loadBanners();
                // itemLoader is null until a view has been set up.
                if (itemLoader != null)
                    loadItems();
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            Log.w(TAG, "Can not handle options menu", ex);
            if (getActivity() != null)
                ((BaseActivity) getActivity()).trackEvent(
                        "Error",
                        "Home Fragment",
                        "Can not handle options menu, " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStop() {
        // Detaching the callback keeps a load that finishes after stop from touching this
        // fragment's views; onResume attaches it again.
        super.onStop();
        if (itemLoader != null)
            itemLoader.setCallback(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTeasers();
    }

    /**
     * Pauses teaser playback in every item view; it runs on pause and when the tab is hidden from
     * the user.
     */
    public void pauseTeasers() {
        if (itemViews != null)
            for (HomeItemView itemView : itemViews)
                itemView.pauseTeaser();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemLoader != null)
            itemLoader.setCallback(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses only when the fragment is shown and is now being hidden; before the view exists
        // isVisible() is false, so no views are touched.
        if (isVisible() && !isVisibleToUser) {
            pauseTeasers();
        }
    }
}
