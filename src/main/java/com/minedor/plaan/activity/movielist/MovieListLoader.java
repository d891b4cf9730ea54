/*
 * Loads pages of movies from the server list endpoint, filtered by category, group, genre,
 * visit-list and wish-list flags and an optional search key. getInstance packs the filters into
 * one int key, creates a loader the first time that key is seen, and copies the filters onto it.
 * loadPage sends the filters with the requested size and start, decodes the JSON reply with Gson
 * limited to exposed fields, throws the reply's exception on error, and keeps the reported count
 * in offset. The search key is not part of the map key, so every caller that shares a filter
 * combination also shares its search text.
 */
package com.minedor.plaan.activity.movielist;

import android.text.TextUtils;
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

//One shared instance per filter combination
public class MovieListLoader implements PageLoader<Movie> {

    private static final String TAG = MovieListLoader.class.getName();
    /**
     * Loaders keyed by the packed filter value; entries are added and never removed, so each
     * combination keeps its state for the life of the process.
     */
    private static SparseArray<MovieListLoader> instances = new SparseArray<>();
    private boolean inWishList = false;
    private boolean inVisitList = false;
    private int group = 0;
    private int category = 0;
    private int genre = 0;
    private String searchKey;
    /**
     * Despite the name, this ends up holding the server's count from the last successful load, not
     * the paging position sent in requests.
     */
    private int offset = 0;


    private MovieListLoader() {
    }

    /**
     * Keys stay distinct only while category and group are below 100 and genre is below 10; for
     * example category 3, group 2, genre 5 with inVisitList true and inWishList false gives 100000
     * + 50000 + 200 + 3 = 150203.
     */
    public static MovieListLoader getInstance(int category, int group, int genre, boolean inVisitList, boolean inWishList) {

        // packs all filter values into a single key
        int key = (inWishList?200000:0) + (inVisitList ? 100000 : 0) + (genre) * 10000 + group * 100 + category;
        MovieListLoader instance;
        if (instances.get(key) == null) {
            instance = new MovieListLoader();
            instance.offset = 0;
            instances.put(key, instance);
        }
        else
            instance = instances.get(key);

        instance.setCategory(category);
        instance.setGroup(group);
        instance.setGenre(genre);
        instance.setInVisitList(inVisitList);
        instance.setInWishList(inWishList);
        return instances.get(key);
    }

    private void setInWishList(boolean wishList) {
        if (inWishList != wishList)
            this.inWishList = wishList;
    }

    private void setInVisitList(boolean visitHistory) {
        if (inVisitList != visitHistory)
            this.inVisitList = visitHistory;
    }

    public void setSearchKey(String searchKey) {
        if ((this.searchKey == null && searchKey != null) || (this.searchKey != null && !this.searchKey.equals(searchKey)))
            offset = 0;
        this.searchKey = searchKey;
    }

    private void setGroup(int group) {
        if (this.group != group)
            this.group = group;
    }

    private void setCategory(int category) {
        if (this.category != category)
            this.category = category;
    }

    private void setGenre(int genre) {
        if (this.genre != genre)
            this.genre = genre;
    }

    /**
     * Gives 0 while a load is running, after a failed load, or after the search key changes;
     * otherwise gives the count from the last reply.
     */
    public int getOffset() {
        return offset;
    }

    @Override
    @SneakyThrows
    public List<Movie> loadPage(int start, int size, Movie firstItem, Movie lastItem) {
        // Cleared first so that a request that throws leaves 0 rather than the previous count.
        offset = 0;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", String.valueOf(category)));
        params.add(new BasicNameValuePair("genre", String.valueOf(genre)));
        params.add(new BasicNameValuePair("group", String.valueOf(group)));
        params.add(new BasicNameValuePair("inVisitList", String.valueOf(inVisitList)));
        params.add(new BasicNameValuePair("inWishList", String.valueOf(inWishList)));

        params.add(new BasicNameValuePair("size", String.valueOf(size)));
        params.add(new BasicNameValuePair("offset", String.valueOf(start)));
        // An empty key is treated like null and the parameter is left out.
        if (!TextUtils.isEmpty(searchKey))
            params.add(new BasicNameValuePair("searchKey", searchKey));

        String movieResponse = HttpHelper.get("filmlistHandler2.ashx", params);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        // The anonymous TypeToken subclass keeps the generic type ApiResponse<List<Movie>> so Gson
        // can build the nested list.
        ApiResponse<List<Movie>> apiResponse = gson.fromJson(movieResponse, new TypeToken<ApiResponse<List<Movie>>>() {
        }.getType());
        if (apiResponse.hasError()) {
            // SneakyThrows lets the checked exception from the reply leave loadPage even though
            // the PageLoader signature does not declare it.
            throw apiResponse.toException();
        }
        offset = apiResponse.getCount();
        return apiResponse.getResult();
    }
}
