/*
 * Loads one page of a package's films for the paged film source. PackageActivity takes the
 * per-package instance from forId, sets its packageId and gives it to PackageFilmCache; each
 * loadPage sends the filters, package id, size and offset as a GET, parses the JSON list and
 * records the server's total count, which the activity reads to decide whether to page further.
 */
package com.minedor.plaan.activity.promotionpackage;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PackageFilmLoader implements PageLoader<Movie> {

    /**
     * Reads 0 while a page is loading or after a failed load; PackageActivity treats 0 as a reason
     * to keep asking for pages.
     */
    private int totalCount = 0;
    /**
     * Starts at 0 and is set by PackageActivity before the loader is handed to the cache.
     */
    private int packageId;

    private static SparseArray<PackageFilmLoader> instances=new SparseArray<>();

    private PackageFilmLoader(){}


    public static PackageFilmLoader forId(int packageId){
        if(instances.get(packageId)==null)
            instances.put(packageId,new PackageFilmLoader());
        return instances.get(packageId);
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Lombok lets the checked exceptions from HttpHelper.get and toException leave this method
     * without being declared.
     */
    @Override
    @SneakyThrows
    public List<Movie> loadPage(int offset, int pageSize, Movie first, Movie last) {
        totalCount = 0;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Category, genre and group go out as 0 on every page, so only packageId narrows the list.
        params.add(new BasicNameValuePair("category", "0"));
        params.add(new BasicNameValuePair("genre", "0"));
        params.add(new BasicNameValuePair("group", "0"));
        params.add(new BasicNameValuePair("packageId", String.valueOf(packageId)));
        // The page size and offset passed in go straight to the server. For example, offset 60
        // with pageSize 60 asks for items 60 to 119.
        params.add(new BasicNameValuePair("size", String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        String body = HttpHelper.get("filmlistHandler2.ashx", params);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<List<Movie>>>() {
        }.getType();
        ApiResponse<List<Movie>> response = gson.fromJson(body, type);
        if (response.hasError())
            throw response.toException();
        // Set total element number
        totalCount = response.getCount();
        return response.getResult();
    }
}
