package com.minedor.plaan.activity.movieinfo.list;

import com.dalvenor.framework.components.request.loader.BaseLoader;
import com.dalvenor.framework.components.request.loader.RequestHandler;
import com.dalvenor.framework.components.request.loader.ResponseCallback;

public class BooleanLoader extends BaseLoader<Boolean> {
    private static BooleanLoader instance;

    private BooleanLoader(RequestHandler<Boolean> requestHandler, ResponseCallback<Boolean> responseCallback) {
        super(requestHandler, responseCallback);
    }

    /**
     * Lazily built single instance with a null handler and callback; both must be set before a
     * request.
     */
    public static BooleanLoader getInstance() {
        if (instance == null)
            instance = new BooleanLoader(null, null);
        return instance;
    }
}
