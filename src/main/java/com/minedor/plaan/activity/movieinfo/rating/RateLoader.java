/*
 * Keeps one lazily created BaseRequest<Float> for ratings; the private constructor makes
 * getInstance the only way to obtain it, and that instance is built with a null fetcher and a null
 * callback.
 */
package com.minedor.plaan.activity.movieinfo.rating;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.BaseRequest;

public class RateLoader extends BaseRequest<Float> {
    private static  RateLoader instance;
    private RateLoader(ResponseLoader<Float> fetcher, ResponseCallback<Float> listener) {
        super(fetcher, listener);
    }
    public static RateLoader getInstance() {
        if (instance== null)
            instance= new RateLoader(null,null);
        return instance;
    }
}
