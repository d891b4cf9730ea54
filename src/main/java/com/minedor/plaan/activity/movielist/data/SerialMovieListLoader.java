/*
 * Loads pages of movies for one serial id from the same list endpoint as the filtered loader, with
 * category fixed at 2 and genre and group at 0. Loaders are shared through a static map keyed by a
 * number the caller picks, so setSerialId must be called on the shared instance before loading.
 * Each load clears total, sends serialId, size and start, decodes the reply with Gson, throws on
 * error and stores the reported count in total.
 */
package com.minedor.plaan.activity.movielist.data;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SerialMovieListLoader implements PageLoader<Movie> {

    /**
     * Entries are never removed; two callers passing the same key share one loader and its
     * serialId.
     */
    private static SparseArray<SerialMovieListLoader> instances = new SparseArray<>();
    private int serialId;
    private int total = 0;

    private SerialMovieListLoader() {
    }

    /**
     * The key is chosen by the caller and is not tied to serialId here.
     */
    public static SerialMovieListLoader getInstance(int key) {
        if (instances.get(key) == null)
            instances.put(key, new SerialMovieListLoader());
        return instances.get(key);
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public int getTotal() {
        return total;
    }

    @Override
    @SneakyThrows
    public List<Movie> loadPage(int start, int size, Movie firstItem, Movie lastItem) {
        // Reset before the request, so getTotal returns 0 during a load and after one that fails.
        total = 0;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", String.valueOf(2)));
        params.add(new BasicNameValuePair("genre", String.valueOf(0)));
        params.add(new BasicNameValuePair("group", String.valueOf(0)));
        params.add(new BasicNameValuePair("serialId", String.valueOf(serialId)));
        params.add(new BasicNameValuePair("size", String.valueOf(size)));
        params.add(new BasicNameValuePair("offset", String.valueOf(start)));

        String movieResponse = HttpHelper.get("filmlistHandler2.ashx", params);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<List<Movie>> apiResponse = gson.fromJson(movieResponse, new TypeToken<ApiResponse<List<Movie>>>() {
        }.getType());
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        // The count from the server is the full number of episodes, not the size of this page.
        total = apiResponse.getCount();
        return apiResponse.getResult();
    }
}
