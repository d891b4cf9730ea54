/*
 * Fetches a rating for the request parameters from RateHandler.ashx and returns it as a Float.
 * Through load it also serves as a ResponseLoader, and getInstance hands out one shared instance.
 */
package com.minedor.plaan.activity.movieinfo.rating;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Raw ResponseLoader: load passes its list on unchecked, so the list must hold NameValuePair
 * entries.
 */
public class RateFetcher implements ResponseLoader {
    private static RateFetcher instance;

    private RateFetcher() {
    }
    @Override
    public Object load(List arg) throws FilmNetException {
        return fetchRating(arg);
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static RateFetcher getInstance() {
        if (instance == null)
            instance = new RateFetcher();
        return instance;
    }

    public Float fetchRating(List<NameValuePair> params) throws FilmNetException {

        String response = HttpHelper.get("RateHandler.ashx",params);
        // Gson is told to skip fields without @Expose, and the TypeToken keeps the Float type
        // argument that erasure would otherwise lose.
        ApiResponse<Float> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<Float>>() {
        }.getType());

        if(apiResponse.hasError())
        {
            throw apiResponse.toException();
        }
        return apiResponse.getResult();
    }
}
