/*
 * Page loader behind the shared CommentCache, kept as a single instance that holds the current
 * film id. Each loadPage call sends only movieId to CommentHandler.ashx; offset, page size and the
 * first and last items are not sent. The reply is read as an ApiResponse wrapping a list of
 * comments, using only exposed fields. An error in the envelope is thrown, and otherwise the list
 * is returned.
 */
package com.minedor.plaan.activity.comment;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentLoader implements PageLoader<CommentItem> {

    private static CommentLoader instance;


    public static CommentLoader getInstance() {
        if (instance == null) {
            instance = new CommentLoader();
        }
        return instance;
    }
    private CommentLoader() {
    }

    /**
     * Shared by every comment screen, since there is one loader; CommentActivity sets it before
     * each refresh of a different film.
     */
    private int movieId;

    @Override
    @SneakyThrows
    public List<CommentItem> loadPage(int offset, int pageSize, CommentItem first, CommentItem last) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
        String response = HttpHelper.get("CommentHandler.ashx", params);
        ApiResponse<List<CommentItem>> apiResponse = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(response, new TypeToken<ApiResponse<List<CommentItem>>>() {
                }.getType());
        if (apiResponse.hasError()) {
            // @SneakyThrows lets whatever toException returns be thrown even though loadPage
            // declares no checked exceptions.
            throw apiResponse.toException();
        } else {
            return apiResponse.getResult();
        }
    }

    public void setMovieId(int movieId) {
        this.movieId = movieId;
    }

    /**
     * The film whose comments this loader, and so the shared CommentCache, holds.
     */
    public int getMovieId() {
        return movieId;
    }


}
