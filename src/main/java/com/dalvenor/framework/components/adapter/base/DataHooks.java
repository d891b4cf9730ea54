package com.dalvenor.framework.components.adapter.base;

/**
 * 适配器钩子
 */
public interface DataHooks {
    /**
     * @return if true, the adapter is notified that its data changed
     */
    boolean shouldContinue();

    /**
     * Both run on the main thread around each next-page load. onLoadEnd is called even when the
     * load threw.
     */
    void onLoadStart();

    void onLoadEnd();
}
