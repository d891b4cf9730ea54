package com.minedor.plaan.activity.movieinfo.rating;

import com.dalvenor.framework.components.loader.data.DataFetcher;
import com.dalvenor.framework.components.loader.data.DataListener;
import com.dalvenor.framework.components.loader.data.DataLoader;

public class RateLoader extends DataLoader<Float> {
    private static  RateLoader instance;
    private RateLoader(DataFetcher<Float> fetcher, DataListener<Float> listener) {
        super(fetcher, listener);
    }
    /**
     * Creates the shared instance on first call and reuses it after that. It is built with a null
     * fetcher and listener.
     */
    public static RateLoader getInstance() {
        if (instance== null)
            instance= new RateLoader(null,null);
        return instance;
    }
}
