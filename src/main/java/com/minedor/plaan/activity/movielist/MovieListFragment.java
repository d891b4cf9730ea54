/*
 * Shows a paged grid of movies for one filter: a search key, a genre with category and group, the
 * wish or purchase list, or a serial. onCreateView reads the arguments into fields. setupGrid then
 * picks a shared cache and loader from those fields, wraps a MovieAdapter in a swing-in animation
 * adapter, and either fetches the first page or shows what is cached. Scrolling to the end asks
 * for the next page, and load callbacks switch between the grid and the empty message. Taps open a
 * movie, package or serial list depending on category, group and item kind.
 */
package com.minedor.plaan.activity.movielist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.source.FileBackedSource;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.home.tab.TabData;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.master.BaseFragment;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.data.SerialMovieListCache;
import com.minedor.plaan.activity.movielist.data.SerialMovieListLoader;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

public class MovieListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterLoadListener, ErrorListener {

    private GridView gridView;
    private TextView noContentView;
    private ProgressBar loadingBar;
    private ProgressBar footerBar;
    private String searchKey;
    private MovieAdapter adapter;
    private String title = "";
    private boolean wishList = false;
    private boolean purchaseList = false;
    private int groupId = 0;
    private int categoryId = 0;
    /**
     * -1 marks a non-serial list, and setupGrid, onScroll and onItemClick all branch on it; a
     * genre id of 0 skips setupGrid's genre branch.
     */
    private int serialId = -1;
    private int genreId = 0;
    private boolean needHeader = false;
    /**
     * setupGrid sets only one of loader and serialLoader, depending on serialId, and onScroll
     * reads the matching one.
     */
    private MovieListLoader loader;
    private SerialMovieListLoader serialLoader;
    private View rootView;

    /**
     * Built from the activity's class name so these keys equal the activity's extra keys.
     */
    private static final String TAG_CLASS = MovieListActivityWithFragment.class.getName();

    private static final String SEARCH_KEY_ARG = TAG_CLASS + "_SEARCH_KEY";
    private static final String SERIAL_ID_ARG = TAG_CLASS + "_SERIAL_ID";
    private static final String CATEGORY_ID_ARG = TAG_CLASS + "CATEGORY_ID_TAG";
    private static final String GROUP_ID_ARG = TAG_CLASS + "_GROUP_ID_TAG";
    private static final String GENRE_ID_ARG = TAG_CLASS + "_GENRE_ID_TAG";
    private static final String CATEGORY_NAME_ARG = TAG_CLASS + "CATEGORY_NAME";
    private static final String NEED_HEADER_ARG = TAG_CLASS + "NEED_HEADER";

    /**
     * The genre key is stored even when the tab's genre is 0, so readArguments treats this as a
     * genre list and takes its title from the tab name, unless the genre id is -1.
     */
    public static MovieListFragment newInstanceFromCategory(TabData tab) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID_ARG, tab.getCategoryId());
        bundle.putInt(GROUP_ID_ARG, tab.getGroupId());
        bundle.putInt(GENRE_ID_ARG, tab.getGenreId());
        bundle.putString(CATEGORY_NAME_ARG, tab.getName());
        bundle.putBoolean(NEED_HEADER_ARG, false);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MovieListFragment newInstanceFromSerial(String title, int categoryId, int serialId, boolean needHeader) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID_ARG, categoryId);
        bundle.putInt(SERIAL_ID_ARG, serialId);
        bundle.putString(CATEGORY_NAME_ARG, title);
        bundle.putBoolean(NEED_HEADER_ARG, needHeader);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MovieListFragment newInstanceFromSearch(String searchKey, boolean needHeader) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_KEY_ARG, searchKey);
        bundle.putBoolean(NEED_HEADER_ARG, needHeader);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MovieListFragment newInstanceFromLists(boolean wishList, boolean purchaseHistory, boolean needHeader) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NEED_HEADER_ARG, needHeader);
        bundle.putBoolean("WISH_LIST_TAG", wishList);
        bundle.putBoolean("PURCHASE_LIST_TAG", purchaseHistory);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MovieListFragment newInstanceFromGenre(String name, int categoryId, int groupId, int genreId, boolean needHeader) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID_ARG, categoryId);
        bundle.putInt(GROUP_ID_ARG, groupId);
        bundle.putInt(GENRE_ID_ARG, genreId);
        bundle.putString(CATEGORY_NAME_ARG, name);
        bundle.putBoolean(NEED_HEADER_ARG, needHeader);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * readArguments must run before setupGrid, because setupGrid picks the cache, loader, title
     * and header from the fields it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // yes, we need the menu
        setHasOptionsMenu(true);
        // read the arguments
        readArguments();
        // create the view
        rootView = inflater.inflate(R.layout.movie_list_activity_new, container, false);
        // enable the grid view
        setupGrid();
        // resturn the root view
        return rootView;
    }

    /**
     * Also runs after each configuration change. The caches are shared statics, so pages already
     * loaded for the same filters are reused, except for wish and purchase lists, which are
     * cleared below.
     */
    private void setupGrid() {
        loadingBar = (ProgressBar) rootView.findViewById(R.id.movie_list_new_pb);
        footerBar = (ProgressBar) rootView.findViewById(R.id.movie_list_bottom_pb);

        int headerVisibility = this.needHeader ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.movie_list_header).setVisibility(headerVisibility);
        ((TextView) rootView.findViewById(R.id.movie_list_header_tv)).setText(title);

        FileBackedSource cache;

        // Genre and other non-serial lists share MovieListCache entries keyed by all five filters,
        // and the loader attached to the entry is fetched with the same five values.
        if (genreId != 0) {
            loader = MovieListLoader.getInstance(categoryId, groupId, genreId, purchaseList, wishList);
            cache = MovieListCache.getOrCreate(categoryId, groupId, genreId, purchaseList, wishList);
            cache.setLoader(loader);
            ((TextView) rootView.findViewById(R.id.movie_list_header_tv)).setText(title);

        } else if (serialId == -1) {

            cache = MovieListCache.getOrCreate(categoryId, groupId, genreId, purchaseList, wishList);
            loader = MovieListLoader.getInstance(categoryId, groupId, genreId, purchaseList, wishList);
            cache.setLoader(loader);

        } else {

            // Serial lists use their own cache and loader keyed by the serial id; setSerialId sets
            // the id again on the loader it returns.
            serialLoader = SerialMovieListLoader.getInstance(serialId);
            serialLoader.setSerialId(serialId);
            cache = SerialMovieListCache.getInstance(serialId);
            cache.setLoader(serialLoader);
        }

        // Wish and purchase lists are emptied each time the view is set up, so the size check
        // below finds 0 and they are fetched again.
        if (purchaseList || wishList)
            cache.clear();

        // ui components
        gridView = (GridView) rootView.findViewById(R.id.movie_list_gv);
        noContentView = (TextView) rootView.findViewById(R.id.movie_list_no_content_tv);

        // A search fragment has category, group and genre 0 and both list flags false, so it
        // shares cache key 0 with an unfiltered list. Clearing first stops earlier items from
        // showing under the new search key.
        if (!TextUtils.isEmpty(searchKey) && loader != null) {
            cache.clear();
            loader.setSearchKey(searchKey);
        }

        // The adapter hides prices in a serial category's list. Because the branch requires
        // serialId == -1, the logged content id is always "-1".
        boolean hidePrice = categoryId == 2 && serialId == -1;


        // Because setupGrid also runs on configuration changes, this event is logged again after
        // each one.
        if (hidePrice) {

            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(title)
                    .putContentType("Serial")
                    .putContentId(String.valueOf(serialId)));

        }

        // initialize adapter
        adapter = new MovieAdapter(cache, this, hidePrice, this);
        // The grid holds the animation wrapper, while the MovieAdapter field is used for counts,
        // paging and refresh.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(gridView);
        assert animationAdapter.getViewAnimator() != null;
        // Items start animating 300 ms after they appear.
        animationAdapter.getViewAnimator().setInitialDelayMillis(300);

        gridView.setLongClickable(true);
        gridView.setAdapter(animationAdapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Registers this fragment as the adapter's listener; onStop removes it and onResume adds
        // it back.
        adapter.setListener(this);

        gridView.setScrollingCacheEnabled(false);

        int cacheSize;
        // If the size can't be read, the cache is treated as empty, which triggers a full refresh
        // below.
        try {
            cacheSize = cache.getSize();
        } catch (Exception e) {
            cacheSize = 0;
        }

        // An empty cache gets a first load with the main progress bar; a filled one is shown at
        // once, and only the empty-message state is set.
        if (cacheSize == 0)
            adapter.refresh(loadingBar);
        else
            updateEmptyState(adapter);
    }

    /**
     * Later checks override the title set by earlier ones. For example, arguments with both list
     * flags set end with the wish list title, and a category plus serial pair replaces a genre's
     * title.
     */
    private void readArguments() {
        Bundle args = getArguments();

        if (args.getString(SEARCH_KEY_ARG) != null) {
            searchKey = args.getString(SEARCH_KEY_ARG);
            title = searchKey;
        }

        // The -1 default tests whether a genre key was stored at all; list and search fragments
        // store none and skip this block.
        if (args.getInt(GENRE_ID_ARG, -1) != -1) {
            genreId = args.getInt(GENRE_ID_ARG, 0);
            categoryId = args.getInt(CATEGORY_ID_ARG, 0);
            groupId = args.getInt(GROUP_ID_ARG, 0);
            title = args.getString(CATEGORY_NAME_ARG);
        }

        if (args.getBoolean("PURCHASE_LIST_TAG", false)) {
            purchaseList = args.getBoolean("PURCHASE_LIST_TAG");
            trackEvent("Movie List", "Purchase List", String.valueOf(genreId));
            title = getString(R.string.nav_drawer_purchased);
        }

        if (args.getBoolean("WISH_LIST_TAG", false)) {
            trackEvent("Movie List", "Wish List", String.valueOf(genreId));
            wishList = args.getBoolean("WISH_LIST_TAG");
            title = getString(R.string.nav_drawer_my_list);
        }


        // Both keys must be present; a genre fragment carries a category id but no serial id, so
        // it keeps serialId at -1.
        if (args.getInt(CATEGORY_ID_ARG, -1) != -1 && args.getInt(SERIAL_ID_ARG, -1) != -1) {
            categoryId = args.getInt(CATEGORY_ID_ARG, -1);
            serialId = args.getInt(SERIAL_ID_ARG, -1);
            title = args.getString(CATEGORY_NAME_ARG);
        }

        if (categoryId != 0)
            trackEvent("Movie List", "Category", String.valueOf(categoryId));
        if (groupId != 0)
            trackEvent("Movie List", "Group", String.valueOf(groupId));
        if (genreId != 0)
            trackEvent("Movie List", "Genre", String.valueOf(genreId));
        // Sent for every list, with 0 for a missing category or group.
        trackEvent("Movie List", "Category Group", String.valueOf(categoryId) + " " + String.valueOf(groupId));

        needHeader = args.getBoolean(NEED_HEADER_ARG, false);
    }

    /**
     * Called when there's an error in showing the movie list
     */
    @Override
    public void onError(Exception e) {
        showError(TAG_CLASS, e);
    }

    /**
     * When the user clicks on an item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get the movie
        Movie movie = (Movie) view.getTag(R.id.MOVIE_TAG);
        // In a non-serial list of category 2, each item opens as a serial list; otherwise, in
        // group 5 it opens as a package. Example: tapping item 57 in category 2 opens a list with
        // serial id 57, whose own taps then take the branch below.
        if ((categoryId == 2 || groupId == 5) && serialId == -1) {

            if (categoryId == 2) {
                Intent movieListIntent = MovieListActivityWithFragment.createCategoryIntent(getActivity(), movie.getTitle(), categoryId, movie.getId());
                startActivity(movieListIntent);

            } else {
                Intent packageIntent = PackageActivity.newIntent(getActivity(), movie);
                startActivity(packageIntent);
            }

        } else {

            // Otherwise the item's kind decides the screen; an item that is not a movie, package
            // or serial opens nothing.
            if (movie.isMovie()) {
                Intent intent = MovieInfoActivity.createIntent(getActivity(), movie);
                startActivity(intent);
            } else if (movie.isPackage()) {
                Intent intent = PackageActivity.newIntent(getActivity(), movie);
                startActivity(intent);
            } else if (movie.isSerial()) {
                Intent movieListIntent = MovieListActivityWithFragment.createCategoryIntent(getActivity(), movie.getTitle(), 2, movie.getId());
                startActivity(movieListIntent);
            }

        }
    }


    /**
     * Returning true consumes the long press, so a normal item click does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        Movie movie = (Movie) view.getTag(R.id.MOVIE_TAG);
        new MovieInfoDialog(getActivity(), movie).show();
        return true;
    }



    /**
     * Sync hides the grid and reloads with the main progress bar; onDataLoaded later shows the
     * grid or the empty message and stops the spinner started here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_sync) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null)
                activity.showRefreshSpinner(item);

            // show the loading bar, and hide the grid
            gridView.setVisibility(View.GONE);
            // refresh the adapter
            adapter.refresh(loadingBar);
            // we handled it
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onDataLoaded(Adapter adapter, boolean isFirst) {
        // update empty state
        updateEmptyState(adapter);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.hideRefreshSpinner();
    }

    /**
     * INVISIBLE keeps the grid's space in the layout while the no-content text is shown.
     */
    private void updateEmptyState(Adapter adapter) {

        if (adapter.getCount() != 0) {
            gridView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.INVISIBLE);
            noContentView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the next page once the last visible item reaches the end and the adapter holds
     * fewer items than the loader's offset or total, or that value is still 0. Example: first
     * visible 50, 10 visible and 60 in total gives 60 >= 60, so a page loads if the offset is
     * above 60 or is 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {

            if (serialId == -1) {
                // Any exception while checking, such as a missing loader, falls back to loading
                // the next page anyway.
                try {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && (adapter.getCount() < loader.getOffset() || loader.getOffset() == 0))
                        adapter.loadNextPage(footerBar);
                } catch (Exception e) {
                    adapter.loadNextPage(footerBar);
                }
            } else {
                try {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && (adapter.getCount() < serialLoader.getTotal() || serialLoader.getTotal() == 0))
                        adapter.loadNextPage(footerBar);
                } catch (Exception e) {
                    adapter.loadNextPage(footerBar);
                }

            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    /**
     * The layout is rebuilt in the existing container so resources for the new configuration are
     * used, and setupGrid attaches the same shared cache again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reinflate(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    private void reinflate(LayoutInflater from, ViewGroup layout) {
        // Old child views are removed before the new layout is attached into the same container.
        layout.removeAllViewsInLayout();
        rootView = from.inflate(R.layout.movie_list_activity_new, layout, true);
        setupGrid();
    }

    /**
     * Until onResume, load results no longer reach this fragment's views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.setListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the row's action icon is handled; openMovie gets the clicked view and the hosting
        // activity.
        if (v.getId() == R.id.movie_row_action_iv) {
            MovieAdapter.openMovie(v, (BaseActivity) getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 with RESULT_OK reloads the list, without the main progress bar;
        // other codes go to the base class.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK)
                // refresh the screen
                adapter.refresh();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called by the activity's refresh. Does nothing until setupGrid has run.
     */
    void reload() {
        // Refreshes without a progress bar, unlike the first load and the sync action.
        if (gridView != null && adapter != null) {
            adapter.refresh();
        }

    }
}
