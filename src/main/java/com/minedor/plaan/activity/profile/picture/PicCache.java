package com.minedor.plaan.activity.profile.picture;

import com.dalvenor.framework.components.data.request.ResponseCache;
import com.dalvenor.framework.components.data.request.ResponseCallback;
import com.dalvenor.framework.components.data.request.ResponseLoader;

/**
 * Single shared cache for the picture request result. It is created lazily with no loader and no
 * callback.
 */
public class PicCache extends ResponseCache<String> {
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
