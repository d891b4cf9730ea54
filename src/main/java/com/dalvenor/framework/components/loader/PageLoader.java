package com.dalvenor.framework.components.loader;

import java.util.List;

/**
 * 分页加载器: loads one page of items. Declares no checked exception; loaders rethrow theirs.
 */
public interface PageLoader<T> {
    /**
     * @param offset   index of the first item to load
     * @param pageSize number of items asked for
     * @param first    the first item held so far, or null
     * @param last     the last item held so far, or null
     */
    List<T> loadPage(int offset, int pageSize, T first, T last);
}
