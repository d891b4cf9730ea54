/*
 * Keeps one BaseRequest per tab id that also caches the last item list delivered for that tab, so
 * HomeFragment can redraw without reloading.
 */
package com.minedor.plaan.activity.home.homefagment;

import android.util.SparseArray;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;

import java.util.List;

public class HomeItemsLoader extends BaseRequest<List<HomeItem>> {

    private static SparseArray<HomeItemsLoader> instances = new SparseArray<>();
    private List<HomeItem> items;

    public HomeItemsLoader(ResponseLoader<List<HomeItem>> fetcher, ResponseCallback<List<HomeItem>> callback) {
        super(fetcher, callback);
    }

    public static HomeItemsLoader getInstance(int tabId) {
        HomeItemsLoader instance;
        if (instances.get(tabId) == null) {
            // Created without a callback; the fragment sets one before it loads.
            instance = new HomeItemsLoader(HomeItemsFetcher.getInstance(tabId), null);
            instances.put(tabId, instance);
        } else
            instance = instances.get(tabId);

        return instance;
    }

    /**
     * Dropping all instances also drops their cached lists, so the next getInstance for any tab
     * starts empty and the fragment loads again.
     */
    public static void clearInstances() {
        instances.clear();
    }

    /**
     * Null until a list has been stored; HomeFragment uses null to decide whether to load.
     */
    public List<HomeItem> getItems() {
        return items;
    }

    public void setItems(List<HomeItem> items) {
        this.items = items;
    }
}
