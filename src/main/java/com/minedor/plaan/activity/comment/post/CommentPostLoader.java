/*
 * Runs comment posts in the background through BaseRequest.
 */
package com.minedor.plaan.activity.comment.post;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

/**
 * The shared instance starts with no callback, and results are dropped while none is set. Setting
 * a callback replaces any earlier caller's, and a post still in flight reports to the callback set
 * when it ends.
 */
public class CommentPostLoader extends BaseRequest<Boolean> {

    private static CommentPostLoader instance;

    public CommentPostLoader(ResponseLoader<Boolean> requestFetcher, ResponseCallback<Boolean> callback) {
        super(requestFetcher, callback);
    }

    /**
     * Lazily creates one shared loader backed by CommentPostFetcher with a null callback.
     */
    public static CommentPostLoader getInstance() {
        if (instance == null) {
            instance = new CommentPostLoader(CommentPostFetcher.getInstance(), null);
        }
        return instance;
    }
}
