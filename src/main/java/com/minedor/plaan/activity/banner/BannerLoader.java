/*
 * Fetches BannerHandler.ashx with the given parameters and parses the JSON into an ApiResponse of
 * home items. The anonymous TypeToken keeps the generic type, so Gson builds HomeItem objects. It
 * either returns the list or throws the response's error.
 */
package com.minedor.plaan.activity.banner;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Loads the banners of a banner slot; the request parameters choose the slot by its category,
 * genre and tab ids. Each banner comes as a home item that holds only that banner.
 */
public class BannerLoader implements ResponseLoader<List<HomeItem>> {

    @Override
    public List<HomeItem> load(List<NameValuePair> params) throws FilmNetException {
        // Blocks on the call; BaseRequest runs this on a pool thread.
        String response = HttpHelper.get("BannerHandler.ashx", params);
        // Only @Expose fields are filled from the response.
        ApiResponse<List<HomeItem>> result = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(response, new TypeToken<ApiResponse<List<HomeItem>>>() {
                }.getType());
        // The exception from toException is thrown in place of a result, and BaseRequest passes it
        // to onError.
        if (result.hasError())
            throw result.toException();
        return result.getResult();
    }
}
