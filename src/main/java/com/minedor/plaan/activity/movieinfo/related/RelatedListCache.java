/*
 * Keeps one paged movie source per related-list id in a static registry, each fed by the
 * RelatedMovieLoader for the same id. getOrCreate builds it with a window of 3, no backup file and
 * a max size of 0.
 */
package com.minedor.plaan.activity.movieinfo.related;

import android.util.SparseArray;

import com.dalvenor.framework.components.source.FileBackedSource;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.File;

public class RelatedListCache extends FileBackedSource<Movie> {

	private int id = 0;

	private static SparseArray<RelatedListCache> instances = new SparseArray<>();

	public static RelatedListCache getOrCreate(int id) {
		if (instances.get(id) == null)
			instances.put(id, new RelatedListCache(id, 3, RelatedMovieLoader.getOrCreate(id), null, 0));
		return instances.get(id);
	}

	private RelatedListCache(int id, int windowSize, PageLoader<Movie> loader, File backup, int maxSize) {
		super(windowSize, loader, backup, maxSize);
		this.id = id;
	}

	/**
	 * Unregisters the loader first, then detaches and empties this source and drops it from the
	 * registry, so the next getOrCreate for this id builds a fresh one.
	 */
	public void release() {
		if (getLoader() != null)
			((RelatedMovieLoader) getLoader()).clear();
		setLoader(null);
		clear();
		instances.remove(id);
	}
}
