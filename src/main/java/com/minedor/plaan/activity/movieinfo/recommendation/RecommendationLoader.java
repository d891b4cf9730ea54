/*
 * Keeps one FileBackedSource per movie id in a static SparseArray, backed by the
 * RecommendationSource for the same id. release undoes forId: it releases the source, clears the
 * loaded items and drops the cache entry, so the next forId for that id builds fresh objects.
 */
package com.minedor.plaan.activity.movieinfo.recommendation;

import android.util.SparseArray;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.File;

/**
 * One cached loader per movie id. It pages three recommendations at a time, with no file and max
 * size 0.
 */
public class RecommendationLoader extends FileBackedSource<Movie> {
    private static SparseArray<RecommendationLoader> loaders = new SparseArray<>();

    private int movieId;

    private RecommendationLoader(int movieId, int pageSize, PageLoader<Movie> loader,
                                File file, int maxSize) {
        super(pageSize, loader, file, maxSize);
        this.movieId = movieId;
    }

    public static RecommendationLoader forId(int movieId) {
        // SparseArray.get returns null for a missing key, which is what triggers creation here.
        if (loaders.get(movieId) == null) {
            loaders.put(movieId, new RecommendationLoader(movieId, 3, RecommendationSource.forId(movieId),
                    null, 0));
        }
        return loaders.get(movieId);
    }

    public void release() {
        // The null check lets release be called again after setLoader(null) without failing.
        if (getLoader() != null)
            ((RecommendationSource) getLoader()).release();
        setLoader(null);
        clear();
        loaders.remove(movieId);
    }
}
