/*
 * Keeps one shared paged movie source per combination of list filters, created with a window of 60
 * and no loader, which the caller attaches afterwards.
 */
package com.minedor.plaan.activity.movielist;

import android.util.SparseArray;

import com.dalvenor.framework.components.source.FileBackedSource;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.File;

public class MovieListCache extends FileBackedSource<Movie> {

    private static SparseArray<MovieListCache> instances = new SparseArray<>();

    public static MovieListCache getOrCreate(int category, int group, int subGenre, boolean purchaseList, boolean wishList) {
        // pack the filter values into a single cache key
        int key = (wishList ? 200000 : 0) + (purchaseList ? 100000 : 0) + subGenre * 10000 + 100 * group + category;

        if (instances.get(key) == null) {
            instances.put(key, new MovieListCache(60, null, null, 0));
        }
        return instances.get(key);
    }


    private MovieListCache(int windowSize, PageLoader<Movie> loader, File backup, int maxSize) {
        super(windowSize, loader, backup, maxSize);
    }

    /**
     * Forgets every registered source; objects already handed out keep their contents.
     */
    public static void clearAll() {
        instances.clear();
    }
}
