/*
 * Movie grid adapter that behaves like MovieAdapter except that it caps the item count.
 */
package com.minedor.plaan.activity.movieinfo.related;

import android.view.View;

import com.dalvenor.framework.components.source.PagedSource;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.minedor.plaan.activity.home.MovieAdapter;
import com.minedor.plaan.activity.movieinfo.model.Movie;

public class LimitedRelatedAdapter extends MovieAdapter {

    public LimitedRelatedAdapter(PagedSource<Movie> source, ErrorListener listener, boolean hideBuyButton, View.OnClickListener buyListener) {
        super(source, listener, hideBuyButton, buyListener);
    }

    /**
     * With ten items loaded the adapter reports 3, and with two it reports 2, so the view never
     * asks for a row past the third.
     */
    @Override
    public int getCount() {
        // show at most three related items
        return Math.min(3, super.getCount());
    }
}
