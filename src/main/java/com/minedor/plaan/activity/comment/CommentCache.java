package com.minedor.plaan.activity.comment;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;

import java.io.File;

public class CommentCache extends FileBackedSource<CommentItem> {
    private static CommentCache instance;

    private CommentCache(int pageSize, PageLoader<CommentItem> loader, File file, int maxSize) {
        super(pageSize, loader, file, maxSize);
    }

    /**
     * One shared source with page size 60, no loader, no file and max size 0.
     * CommentActivity sets the loader before the first refresh.
     */
    public static CommentCache getInstance() {
        if (instance == null) {
            instance = new CommentCache(60, null, null, 0);
        }
        return instance;
    }

}
