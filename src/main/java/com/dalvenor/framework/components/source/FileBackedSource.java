/*
 * Persists a BasePagedSource's items to one file with Java serialization so the list survives
 * between runs. The file holds a PageInfo followed by the item list. loadItems reads them back,
 * and saveItems rewrites the file after each fetch, capped at maxSize items.
 */
package com.dalvenor.framework.components.source;

import android.util.Log;

import com.dalvenor.framework.model.page.PageInfo;
import com.dalvenor.framework.components.loader.PageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件支撑包装
 *
 */
public class FileBackedSource<T extends Serializable> extends
        BasePagedSource<T> {

    File file;
    int maxSize;
    private static final String TAG = FileBackedSource.class.getName();

    public FileBackedSource(int pageSize, PageLoader<T> loader, File file,
                            int maxSize) {
        super(pageSize, loader);
        this.file = file;
        this.maxSize = maxSize;
        // The base constructor's loadInitial ran while file was still null and read nothing, so
        // this second call is the one that loads the file.
        loadInitial();
    }

    @SuppressWarnings("unchecked")
    protected synchronized List<T> loadItems() {
        if (file == null) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file);
             ObjectInputStream stream = new ObjectInputStream(in)) {
            setPageInfo((PageInfo) stream.readObject());
            return (List<T>) stream.readObject();
        } catch (Exception e) {
            // Any read failure, including a missing file, clears pageInfo and leaves the list
            // empty.
            Log.i(TAG, e.getMessage(), e);
            setPageInfo(null);
            return null;
        }
    }


    @Override
    protected synchronized void saveItems(List<T> items) {
        if (file != null) {
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                try (FileOutputStream out = new FileOutputStream(file, false);
                     ObjectOutputStream stream = new ObjectOutputStream(out)) {
                    stream.writeObject(getPageInfo());
                    // Only the first maxSize items are kept, so 80 items with maxSize 50 writes
                    // 50; copying them into an ArrayList writes a serializable list instead of the
                    // sublist view.
                    stream.writeObject(new ArrayList<T>(items.subList(0,
                            Math.min(maxSize, items.size()))));
                    stream.flush();
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage(), e);
            }
        }
    }
}
