/*
 * Single shared request for Boolean results, built on BaseRequest. It is created on first use with
 * a null handler and a null callback, which users of the instance then supply.
 */
package com.minedor.plaan.activity.movieinfo.list;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class BooleanLoader extends BaseRequest<Boolean> {
    private static BooleanLoader instance;

    private BooleanLoader(ResponseLoader<Boolean> requestHandler, ResponseCallback<Boolean> responseCallback) {
        super(requestHandler, responseCallback);
    }

    public static BooleanLoader getInstance() {
        if (instance == null)
            instance = new BooleanLoader(null, null);
        return instance;
    }
}
