/*
 * Provides a shared request with a Boolean result, created by getInstance on the first call with
 * no loader or callback. The constructor is public, so other instances can exist beside the shared
 * one.
 */
package com.minedor.plaan.activity.profile.save;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.ResponseLoader;

public class SaveCache extends BaseRequest<Boolean> {
    private static SaveCache instance;

    public SaveCache(ResponseLoader<Boolean> loader, ResponseCallback<Boolean> listener) {
        super(loader, listener
        );
    }

    public static SaveCache getInstance(){
        if(instance==null) instance=new SaveCache(null,null);
        return instance;
    }
}
