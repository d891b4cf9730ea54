/*
 * Holds one process-wide request whose result is a String. getInstance builds it on the first call
 * with no loader or callback and returns that same object afterwards; the private constructor
 * leaves no other way to get one.
 */
package com.minedor.plaan.activity.profile.picture;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.ResponseLoader;

public class PicCache extends BaseRequest<String> {
    private static PicCache instance;

    private PicCache(ResponseLoader<String> loader, ResponseCallback<String> listener) {
        super(loader, listener);
    }

    public static PicCache getInstance(){
        if(instance==null)
            instance=new PicCache(null,null);
        return instance;
    }
}
