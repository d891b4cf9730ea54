/*
 * Holds one process-wide file-backed source of LiveItem pages with a page size of 60. It is
 * created lazily with no loader, no storage directory and a cache size of zero, so LiveFragment
 * supplies the loader later through setLoader.
 */
package com.minedor.plaan.activity.home.homefagment.live;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;

import java.io.File;

public class LiveCache extends FileBackedSource<LiveItem> {
    private static LiveCache instance;

    private LiveCache(int pageSize, PageLoader<LiveItem> loader, File storageDir, int cacheSize) {
        super(pageSize, loader, storageDir, cacheSize);
    }

    public static LiveCache getInstance() {
        if (instance == null)
            instance = new LiveCache(60, null, null, 0);
        return instance;
    }
}
