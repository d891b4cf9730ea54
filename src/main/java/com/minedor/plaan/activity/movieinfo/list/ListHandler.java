/*
 * Lazily created singleton loader that sends a GET with the given parameters to ListHandler.ashx.
 * It parses the reply into an ApiResponse<Boolean> envelope, throws the envelope's error if it has
 * one, and otherwise returns its result.
 */
package com.minedor.plaan.activity.movieinfo.list;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class ListHandler implements ResponseLoader {
    private static ListHandler instance;

    private ListHandler() {
    }

    public static ListHandler getInstance() {
        if (instance == null) instance = new ListHandler();
        return instance;
    }

    public Boolean fetchStatus(List<NameValuePair> nvps) throws FilmNetException {
        String data = HttpHelper.get("ListHandler.ashx",  nvps);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose fields of the envelope are mapped.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();

        Type responseType = new TypeToken<ApiResponse<Boolean>>() {}.getType();

        ApiResponse<Boolean> response = gson.fromJson(data, responseType);

        // An error reported by the server is thrown rather than returned as a status.
        if (response.hasError()) throw response.toException();

        return response.getResult();
    }

    @Override
    public Object load(List list) throws FilmNetException {
        // The raw list from the ResponseLoader interface is passed straight on, so its items are
        // expected to be NameValuePair.
        return fetchStatus(list);
    }
}
