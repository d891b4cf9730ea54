/*
 * Keeps an in-memory list of items fetched page by page from a PageLoader and mirrors it to a
 * store through the subclass's loadItems and saveItems. The constructor seeds the list from
 * loadItems. getItem fetches a further page when asked for an index past the list, and loadMore
 * fetches a first page that replaces the list. Each fetch that adds items sets a new pageInfo and
 * saves the whole list.
 */
package com.dalvenor.framework.components.source;

import com.dalvenor.framework.model.page.PageInfo;
import com.dalvenor.framework.components.loader.PageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页包装类
 */
public abstract class BasePagedSource<T> implements PagedSource<T> {
    List<T> items = new ArrayList<T>();
    PageInfo pageInfo = null;
    PageLoader<T> loader;
    /**
     * Number of items asked of the loader per fetch.
     */
    private int pageSize = 10;
    private int loadedPages = 0;
    private boolean replaceOnLoad = true;
    static final String TAG = BasePagedSource.class.getName();


    /**
     * @param pageSize 每页item数量
     * @param loader 分页加载器
     */
    public BasePagedSource(int pageSize, PageLoader<T> loader) {
        super();
        this.pageSize = pageSize;
        this.loader = loader;
        // Runs before any subclass constructor body, so subclass fields are still unset when
        // loadItems is called here.
        loadInitial();
    }

    /**
     * item初始化
     */
    public synchronized void loadInitial() {
        // A null from the store leaves the list as it is; loaded items are appended rather than
        // replacing what is there.
        List<T> list = loadItems();
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * 保存item
     */
    protected synchronized void updateStore(List<T> list) {
        saveItems(list);
    }

    /*
     * PagedSource 接口
     * @see
     * com.dalvenor.framework.components.source.PagedSource#getItem(int)
     */
    @Override
    public T getItem(int offset) {
        if (offset >= items.size()) {
            List<T> newList = null;
            if (loader != null) {
                {
                    // The first and last items are passed as anchors, and both are null when the
                    // list is empty.
                    T top = null;
                    T bottom = null;
                    if (items.size() != 0) {
                        bottom = items.get(items.size() - 1);
                        top = items.get(0);
                    }
                    // Asks for pageSize items starting at the current size: with 20 items and page
                    // size 10, this is loadPage(20, 10, first, last).
                    newList = loader.loadPage(items.size(), pageSize, top, bottom);
                    if (newList != null && newList.size() > 0) {
                        items.addAll(newList);
                        pageInfo = new PageInfo();
                        updateStore(items);
                    }
                }
            }
        }
        // Still throws IndexOutOfBoundsException when there is no loader or the fetched page did
        // not reach offset.
        return items.get(offset);
    }

    public PageLoader<T> getLoader() {
        return loader;
    }

    public void setLoader(PageLoader<T> loader) {
        this.loader = loader;
    }

    /*
     * PagedSource 接口
     * @see com.dalvenor.framework.components.source.PagedSource#loadMore()
     */
    public synchronized boolean loadMore() {
        boolean result = false;
        if (loader != null) {
            List<T> newList = null;
            T top = null;
            T bottom = null;
            if (items.size() != 0) {
                bottom = items.get(items.size() - 1);
                top = items.get(0);
            }
            // Starts from offset 0, with the current ends as anchors, to fetch the newest page.
            newList = loader.loadPage(0, pageSize, top, bottom);
            // A loader that gives no page leaves the items as they are and the load failed.
            if (newList == null) {
                return false;
            }

            // When replaceOnLoad is set, the new page becomes the whole list; otherwise it is put
            // in front of the existing items.
            if (replaceOnLoad) {
                items.clear();
                items.addAll(newList);
            } else {
                items.addAll(0, newList);
            }
            pageInfo = new PageInfo();
            updateStore(items);
            // Returns true whenever the loader gives a page, even an empty one; returns false
            // without a loader.
            result = true;
        }
        return result;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    public void clear() {
        // Empties only the in-memory list; the saved store and pageInfo are left as they are.
        items.clear();

    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    protected abstract List<T> loadItems();

    protected abstract void saveItems(List<T> items);



}
