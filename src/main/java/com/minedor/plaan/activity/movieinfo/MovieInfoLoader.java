/*
 * Single shared Movie request built on BaseRequest. It is created on first use with a null handler
 * and a null callback, so every user works with, and sets up, the same instance.
 */
package com.minedor.plaan.activity.movieinfo;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.activity.movieinfo.model.Movie;

public class MovieInfoLoader extends BaseRequest<Movie> {
    private static MovieInfoLoader instance;

    private MovieInfoLoader(ResponseLoader<Movie> requestHandler, ResponseCallback<Movie> responseCallback) {
        super(requestHandler, responseCallback);
    }

    public static MovieInfoLoader getInstance() {
        if (instance == null)
            instance = new MovieInfoLoader(null, null);
        return instance;
    }
}
