/*
 * Contract for an item list that can be read by index, reloaded and measured.
 */
package com.dalvenor.framework.components.source;

/**
 * 分页接口
 */
public interface PagedSource<T> {

    /**
     * 迭代获取
     */
    T getItem(int offset);

    boolean loadMore();

    int getSize();

}
