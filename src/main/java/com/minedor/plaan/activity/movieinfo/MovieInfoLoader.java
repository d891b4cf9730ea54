package com.minedor.plaan.activity.movieinfo;

import com.dalvenor.framework.components.request.loader.BaseLoader;
import com.dalvenor.framework.components.request.loader.RequestHandler;
import com.dalvenor.framework.components.request.loader.ResponseCallback;
import com.minedor.plaan.activity.movieinfo.model.Movie;

public class MovieInfoLoader extends BaseLoader<Movie> {
    private static MovieInfoLoader instance;

    private MovieInfoLoader(RequestHandler<Movie> requestHandler, ResponseCallback<Movie> responseCallback) {
        super(requestHandler, responseCallback);
    }

    /**
     * Lazily created once, with a null handler and callback that must be supplied before loading.
     */
    public static MovieInfoLoader getInstance() {
        if (instance == null)
            instance = new MovieInfoLoader(null, null);
        return instance;
    }
}
