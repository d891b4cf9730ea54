/*
 * Fetches one tab's home items from the tabHandler.ashx endpoint and parses the JSON envelope with
 * Gson, keeping one shared instance per tab id; HomeItemsLoader runs it through its load method.
 */
package com.minedor.plaan.activity.home.homefagment;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class HomeItemsFetcher implements ResponseLoader<List<HomeItem>> {

    /**
     * Instances keyed by tab id: getInstance creates one the first time an id is asked for and
     * returns that same object afterwards.
     */
    private static SparseArray<HomeItemsFetcher> instances = new SparseArray<>();

    private HomeItemsFetcher() {
    }

    public static HomeItemsFetcher getInstance(int tabId) {
        HomeItemsFetcher instance;
        if (instances.get(tabId) == null) {
            instance = new HomeItemsFetcher();
            instances.put(tabId, instance);
        } else
            instance = instances.get(tabId);
        return instance;
    }

    @Override
    public List<HomeItem> load(List<NameValuePair> params) throws FilmNetException {
        return fetchItems(params);
    }

    public List<HomeItem> fetchItems(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.get("tabHandler.ashx", params);
        // Only fields marked @Expose are read, and the TypeToken keeps the generic List<HomeItem>
        // type that a plain class literal would lose. An error flagged in the envelope is thrown
        // as the exception the envelope builds.
        ApiResponse<List<HomeItem>> result = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(response, new TypeToken<ApiResponse<List<HomeItem>>>() {
                }.getType());
        if (result.hasError())
            throw result.toException();
        return result.getResult();
    }
}
