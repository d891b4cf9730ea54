/*
 * Loads pages of recommended movies for one movie id from RecommendedHandler.ashx and parses them
 * with Gson into a list of Movie. Instances are cached per id in a static SparseArray that
 * RecommendationLoader reaches through forId and empties again through release. A server-side
 * error becomes the exception built by the response and, like any other failure, is rethrown from
 * loadPage as is, without wrapping, through sneakyThrow.
 */
package com.minedor.plaan.activity.movieinfo.recommendation;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendationSource implements PageLoader<Movie> {
    private static SparseArray<RecommendationSource> sources = new SparseArray<>();

    private int movieId;
    private int totalCount;

    private RecommendationSource(int movieId) {
        this.movieId = movieId;
    }

    public static RecommendationSource forId(int movieId) {
        if (sources.get(movieId) == null) {
            sources.put(movieId, new RecommendationSource(movieId));
        }
        return sources.get(movieId);
    }


    @Override
    public List<Movie> loadPage(int start, int size, Movie first, Movie last) {


        try {
            totalCount = 0;

            List<NameValuePair> params = new ArrayList<>();

            // For start 3, size 3 and movie 42 the query carries size=3, offset=3 and Id=42, the
            // second page of three.
            params.add(new BasicNameValuePair("size", String.valueOf(size)));
            params.add(new BasicNameValuePair("offset", String.valueOf(start)));
            params.add(new BasicNameValuePair("Id", String.valueOf(movieId)));

            String response = HttpHelper.get("RecommendedHandler.ashx", params);
            ApiResponse<List<Movie>> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<List<Movie>>>() {
            }.getType());
            if (apiResponse.hasError())
                throw apiResponse.toException();
            totalCount = apiResponse.getCount();
            return apiResponse.getResult();

        } catch (Throwable e) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this branch
            // ends here.
            throw sneakyThrow(e);
        }
    }

    public void release() {
        sources.remove(movieId);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased at run time,
        // so the original throwable passes out undeclared and unwrapped.
        throw (T) thrown;
    }
}
