/*
 * Callback told when an adapter finishes a load, with a flag for whether it succeeded.
 */
package com.dalvenor.framework.components.adapter.base;

import android.widget.Adapter;

/**
 * 适配器数据加载监听
 */
public interface AdapterLoadListener {
    public void onDataLoaded(Adapter adapter, boolean flag);

}
