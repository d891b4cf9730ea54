/*
 * Keeps one FileBackedSource of movies per int key in a static SparseArray.
 */
package com.minedor.plaan.activity.movielist.data;

import android.util.SparseArray;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.File;

public class SerialMovieListCache extends FileBackedSource<Movie> {

    /**
     * Entries are added on first request and never removed, so each key's cache lives as long as
     * the process.
     */
    private static SparseArray<SerialMovieListCache> instances = new SparseArray<>();

    private SerialMovieListCache(int pageSize, PageLoader<Movie> loader, File file, int max) {
        super(pageSize, loader, file, max);
    }

    /**
     * One cache per key, built on first use with page size 60, no loader, no file and max 0.
     */
    public static SerialMovieListCache getInstance(int key) {
        // The key is looked up again after put, so the first call and all later calls return the
        // same object.
        if (instances.get(key) == null)
            instances.put(key,new SerialMovieListCache(60, null, null, 0));
        return instances.get(key);
    }
}
