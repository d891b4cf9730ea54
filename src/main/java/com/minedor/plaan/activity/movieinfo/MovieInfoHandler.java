/*
 * Lazily created singleton used as the response loader for movie details. load passes its
 * parameter list to fetchMovie, which sends a GET to filmHandler.ashx. The reply is parsed into an
 * ApiResponse<Movie> envelope, and fetchMovie either throws that envelope's error or returns its
 * result.
 */
package com.minedor.plaan.activity.movieinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class MovieInfoHandler implements ResponseLoader {
    private static MovieInfoHandler instance;

    private MovieInfoHandler() {
    }

    public static MovieInfoHandler getInstance() {
        if (instance == null) instance = new MovieInfoHandler();
        return instance;
    }

    public Movie fetchMovie(List<NameValuePair> nvps) throws FilmNetException {
        String data = HttpHelper.get("filmHandler.ashx",  nvps);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose fields are mapped, so a new Movie field is filled only if it carries that
        // annotation.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();

        Type responseType = new TypeToken<ApiResponse<Movie>>() {}.getType();

        ApiResponse<Movie> response = gson.fromJson(data, responseType);

        // An error reported inside the envelope is thrown as the response's own exception, so no
        // partial Movie is returned.
        if (response.hasError()) throw response.toException();

        return response.getResult();

    }

    @Override
    public Object load(List list) throws FilmNetException {
        return fetchMovie(list);
    }
}
