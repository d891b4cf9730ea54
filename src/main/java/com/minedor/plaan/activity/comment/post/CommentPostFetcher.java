/*
 * Sends a comment to CommentPostHandler.ashx and turns the JSON reply into its Boolean result,
 * throwing the response's error instead when there is one. One shared instance serves all posts,
 * and it keeps no state between calls.
 */
package com.minedor.plaan.activity.comment.post;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a comment; parameters are movieId and comment.
 */
public class CommentPostFetcher implements ResponseLoader<Boolean> {

    /**
     * Created on the first getInstance call.
     */
    private static CommentPostFetcher instance;

    private CommentPostFetcher() {
    }

    public static CommentPostFetcher getInstance() {
        if (instance == null) {
            instance = new CommentPostFetcher();
        }
        return instance;
    }

    @Override
    public Boolean load(List<NameValuePair> parameters) throws FilmNetException {
        // The caller's movieId and comment pairs are passed on unchanged.
        String response = HttpHelper.get("CommentPostHandler.ashx", parameters);
        // Only @Expose fields are read. The TypeToken keeps ApiResponse<Boolean> as the target
        // type.
        ApiResponse<Boolean> apiResponse = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(response, new TypeToken<ApiResponse<Boolean>>() {
                }.getType());
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        return apiResponse.getResult();
    }
}
