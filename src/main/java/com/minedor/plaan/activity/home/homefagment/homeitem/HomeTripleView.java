/*
 * Shows a horizontal, paged strip of movies for one category, group and genre. loadMovies fetches
 * the list cache and loader for those ids, wraps the cache in a MovieAdapter and attaches it to
 * the HListView. After that, onScroll asks the adapter for the next page whenever the end of the
 * list comes into view. The next and previous buttons scroll by one list width, a tap opens a
 * screen chosen by the movie's kind, and a long press shows a MovieInfoDialog. While the strip is
 * attached, a local "PURCHASE_BROADCAST_EVENT" broadcast refreshes the adapter. showProgress,
 * onScroll and the receiver all rely on loadMovies having run first.
 */
package com.minedor.plaan.activity.home.homefagment.homeitem;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.movielist.MovieListCache;
import com.minedor.plaan.activity.movielist.MovieListLoader;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;
import com.minedor.plaan.util.DeviceUtil;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class HomeTripleView extends RelativeLayout implements View.OnClickListener,
        AbsHListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private HListView listView;
    private ImageView nextButton;
    private ImageView prevButton;


    /**
     * init sets this to a fifth of the screen width in landscape or a third in portrait (a 1080 px
     * portrait screen gives 360). bindAdapter later overwrites it with the list's full measured
     * width.
     */
    private int itemWidth;

    /**
     * Null until loadMovies runs; onScroll reads its offset.
     */
    private MovieListLoader listLoader;
    private MovieAdapter adapter;


    public HomeTripleView(Context context) {
        super(context);
        init(context);

    }

    public HomeTripleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeTripleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeTripleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * inflate must come first, since the lookups below search the inflated layout.
     */
    private void init(Context context) {
        inflate(context, R.layout.home_triple_view, this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemWidth = getResources().getDisplayMetrics().widthPixels / 5;
        } else {
            itemWidth = getResources().getDisplayMetrics().widthPixels / 3;

        }
        listView = (HListView) findViewById(R.id.home_grid_hlv);
        nextButton = (ImageView) findViewById(R.id.home_grid_next_bt);
        prevButton = (ImageView) findViewById(R.id.home_grid_prev_bt);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    /**
     * The purchase receiver is registered only while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(purchaseReceiver,
                new IntentFilter("PURCHASE_BROADCAST_EVENT"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(purchaseReceiver);
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        // The row action icon is not among this view's own lookups; MovieAdapter.openMovie handles
        // it. The cast requires the context to be a BaseActivity.
        if (v.getId() == R.id.movie_row_action_iv) {
            MovieAdapter.openMovie(v, (BaseActivity) getContext());
        } else {
            if (listView != null) {
                if (v.getId() == R.id.home_grid_next_bt) {
                    // The next button scrolls one full list width forward over 300 ms, and the
                    // previous button scrolls the same width back.
                    listView.smoothScrollBy(listView.getWidth(), 300);
                }
                if (v.getId() == R.id.home_grid_prev_bt) {
                    listView.smoothScrollBy(listView.getWidth() * -1, 300);
                }
            }
        }
    }

    private void setMovieAdapter(MovieAdapter adapter) {
        this.adapter = adapter;
        bindAdapter();
    }


    /**
     * The adapter is set at once. After the next layout, a one-shot listener pins the list's width
     * parameter to its measured width and notifies the adapter so the rows rebuild at that width.
     */
    private void bindAdapter() {
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                itemWidth = listView.getWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.width = itemWidth;
                listView.setLayoutParams(params);


                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                }

                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);

    }

    /**
     * Refreshes the adapter on a purchase broadcast and ignores broadcasts that arrive before
     * loadMovies.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    };


    /**
     * The cache and the loader are fetched for the same three ids and the same two false flags,
     * and the loader is attached to the cache before the adapter wraps it. Each call builds a new
     * adapter and adds another one-shot layout listener.
     */
    public void loadMovies(int categoryId, int groupId, int genreId) {
        MovieListCache listCache = MovieListCache.getOrCreate(categoryId, groupId, genreId, false, false);
        listLoader = MovieListLoader.getInstance(categoryId, groupId, genreId, false, false);
        listCache.setLoader(listLoader);
        adapter = new MovieAdapter(listCache, null, false, this);

        setMovieAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

    }


    /**
     * Does nothing until loadMovies has made an adapter. Otherwise it hands the layout's progress
     * bar to adapter.refresh.
     */
    public void showProgress() {
        if (listView != null && adapter != null) {
            ProgressBar loadingView = (ProgressBar) findViewById(R.id.home_triple_pb);
            adapter.refresh(loadingView);
        }
    }


    /**
     * The arrow buttons follow the list's visibility only when DeviceUtil.getDeviceType() returns
     * 1.
     */
    public void setListVisibility(int visibility) {
        listView.setVisibility(visibility);

        if (DeviceUtil.getDeviceType() == 1) {
            nextButton.setVisibility(visibility);
            prevButton.setVisibility(visibility);
        }

    }


    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {

    }


    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is visible
        try {
            // For example, with first 8, visible 4 and total 12, 8 + 4 >= 12, so the end is in
            // view.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // Loads when fewer items are held than the offset, e.g. 20 held against offset 40,
                // or when the offset is still 0. Any exception during the check also falls back to
                // loadNextPage.
                if (adapter.getCount() < listLoader.getOffset() || listLoader.getOffset() == 0) {
                    adapter.loadNextPage();
                }
            }
        } catch (Exception e) {
            adapter.loadNextPage();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The movie is read from the row view's MOVIE_TAG, not looked up by position. A movie that
        // is none of the three kinds opens nothing.
        Movie movie = (Movie) view.getTag(R.id.MOVIE_TAG);
        if (movie.isMovie()) {
            getContext().startActivity(MovieInfoActivity.createIntent(getContext(), movie));
        } else if (movie.isPackage()) {
            getContext().startActivity(PackageActivity.newIntent(getContext(), movie));
        } else if (movie.isSerial()) {
            getContext().startActivity(MovieListActivityWithFragment.createCategoryIntent(getContext(),
                    movie.getTitle(), 2,
                    movie.getId()));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        MovieInfoDialog movieInfo = new MovieInfoDialog(getContext(), (Movie) view.getTag(R.id.MOVIE_TAG));
        movieInfo.show();
        return true;
    }
}
