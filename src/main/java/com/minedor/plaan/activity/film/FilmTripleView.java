/*
 * Shows a horizontal strip of movie posters with a category label and previous/next arrow buttons,
 * all inflated from one layout. init sets a first column width from the screen width and wires the
 * arrows to scroll the list by one visible width. setMovieAdapter must be called before the list
 * shows anything: it attaches the adapter, a one-shot layout listener that sizes the list once it
 * is measured, and the scroll listener. When scrolling reaches the end, onScroll asks the adapter
 * for the next page, gated by the loader's offset.
 */
package com.minedor.plaan.activity.film;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.movielist.MovieListLoader;
import com.minedor.plaan.util.DeviceUtil;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

public class FilmTripleView extends RelativeLayout implements
		View.OnClickListener, AbsHListView.OnScrollListener {
	private HListView listView;
	private ImageView nextButton;
	private ImageView prevButton;
	private TextView categoryText;
	private MovieAdapter movieAdapter;
	/**
	 * Starts as a fraction of the screen width; the layout listener in setupAdapter replaces it
	 * with the list's measured width before using it.
	 */
	private int columnWidth;
	/**
	 * Its offset is compared with the adapter's count in onScroll to decide whether another page
	 * is due.
	 */
	private MovieListLoader paging;

	public FilmTripleView(Context context) {
		super(context);
		init(context);
	}

	public FilmTripleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FilmTripleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FilmTripleView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Landscape shows five columns and portrait three, e.g. a 1080 px wide portrait screen gives
	 * 360 and a 1920 px landscape screen gives 384.
	 */
	private void init(Context context) {
		inflate(context, R.layout.film_triple_view, this);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columnWidth = getResources().getDisplayMetrics().widthPixels / 5;
		} else {
			columnWidth = getResources().getDisplayMetrics().widthPixels / 3;

		}

		listView = (HListView) findViewById(R.id.film_grid_hlv);
		categoryText = (TextView) findViewById(R.id.film_grid_category_tv);
		nextButton = (ImageView) findViewById(R.id.film_grid_next_bt);
		prevButton = (ImageView) findViewById(R.id.film_grid_prev_bt);

		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Arrows can be clicked before the list is looked up only if inflation failed, so the
		// guard keeps a click from throwing.
		if (listView != null) {
			if (v.getId() == R.id.film_grid_next_bt) {
				// Scrolling by the list's own width over 300 ms pages forward by exactly one
				// screenful of posters; the negative distance below pages back.
				listView.smoothScrollBy(listView.getWidth(), 300);
			}
			if (v.getId() == R.id.film_grid_prev_bt) {
				listView.smoothScrollBy(listView.getWidth() * -1, 300);

			}

		}
	}

	/**
	 * paging is the loader of the adapter's list; its offset, the server's count, tells when the
	 * last page is in.
	 */
	public void setMovieAdapter(MovieAdapter movieAdapter, MovieListLoader paging) {
		// Both fields must be set before the scroll listener is attached, because onScroll reads
		// them on its first callback.
		this.movieAdapter = movieAdapter;
		this.paging = paging;
		setupAdapter();
		listView.setOnScrollListener(this);
	}

	private void setupAdapter() {
		// Sizes the list to its measured width once the first layout pass is done
		listView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes it run once; without this,
						// setLayoutParams below would start another layout and call it again. The
						// removal method was renamed in API 16, so older devices use the
						// deprecated name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							listView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							listView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						// Fixes the list to the width it was actually given, now that a layout
						// pass has measured it.
						columnWidth = listView.getWidth();
						RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) listView
								.getLayoutParams();
						layoutparams.width = columnWidth;
						listView.setLayoutParams(layoutparams);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						} else {
							layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						}
						// Rows bound before this had no measured parent width;
						// MovieAdapter.getView sizes posters from that width, so this rebinds them
						// at the right size.
						movieAdapter.notifyDataSetChanged();
					}
				});
		// The listener is registered before the adapter is set so it is in place for the first
		// layout that the adapter triggers.
		listView.setAdapter(movieAdapter);
	}

	public void setListVisibility(int visibility) {
		listView.setVisibility(visibility);
		// The arrows follow the list's visibility only when the device type is 1; on other types
		// they keep whatever visibility they already had.
		if (DeviceUtil.getDeviceType() == 1) {
			nextButton.setVisibility(visibility);
			prevButton.setVisibility(visibility);
		}
	}

	@Override
	public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page once the end of the list becomes visible
		try {
			// Loads when the last row is on screen and either the adapter holds fewer movies than
			// the offset or the offset is still 0. Example: first 15, visible 5, total 20 gives 20
			// >= 20; with count 20 and offset 45 a page loads, while with offset 20 nothing more
			// is fetched.
			if (firstVisibleItem + visibleItemCount >= totalItemCount &&
				(movieAdapter.getCount() < paging.getOffset() ||
					paging.getOffset() == 0)) {
				movieAdapter.loadNextPage();
			}

		} catch (Exception e) {
			// Any exception from the check, such as a loader that was never set, still triggers a
			// load.
			movieAdapter.loadNextPage();
		}

	}

}
