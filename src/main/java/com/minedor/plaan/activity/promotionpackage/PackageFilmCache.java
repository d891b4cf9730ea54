/*
 * Keeps one file-backed, paged source of Movies per package id, so a return to a package reuses
 * its source. forId creates it lazily with a page size of 60, no page loader, no cache directory
 * and a maximum size of 0; PackageActivity attaches the loader with setLoader before the grid
 * reads from it.
 */
package com.minedor.plaan.activity.promotionpackage;

import android.util.SparseArray;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.File;

public class PackageFilmCache extends FileBackedSource<Movie> {

    private static SparseArray<PackageFilmCache> instances=new SparseArray<>();

    private PackageFilmCache(int pageSize, PageLoader<Movie> pageLoader, File cacheDir, int maxSize) {
        super(pageSize, pageLoader, cacheDir, maxSize);
    }

    public static PackageFilmCache forId(int packageId){
        if(instances.get(packageId)==null)
            instances.put(packageId,new PackageFilmCache(60,null,null,0));
        return instances.get(packageId);
    }
}
