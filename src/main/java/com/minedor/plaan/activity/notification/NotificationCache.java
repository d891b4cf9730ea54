/*
 * Process-wide file-backed source for notifications, with a page size of 60. It is created with no
 * loader, so the activity has to call setLoader before any loading.
 */
package com.minedor.plaan.activity.notification;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;

import java.io.File;

public class NotificationCache extends FileBackedSource<NotificationItem> {


    private static NotificationCache instance;

    private NotificationCache(int pageSize, PageLoader<NotificationItem> loader, File file, int max) {
        super(pageSize, loader, file, max);
    }

    public static NotificationCache getInstance() {
        if (instance == null)
            instance = new NotificationCache(60, null, null, 0);
        return instance;
    }
}
