/*
 * Fetches the version information in one blocking call. It does a GET with the given parameters
 * and a Gson parse of ApiResponse<VersionInfo> limited to Expose fields. It then either throws the
 * reported error or returns the result.
 */
package com.minedor.plaan.activity.splash.version;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Fetches the version information from VersionHandler.ashx.
 */
public class VersionRequest implements ResponseLoader<VersionInfo> {

    public static VersionRequest create() {
        return new VersionRequest();
    }

    @Override
    public VersionInfo load(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.get("VersionHandler.ashx", params);
        // The TypeToken subclass carries the generic argument, so Gson fills result as a
        // VersionInfo instead of a map.
        ApiResponse<VersionInfo> apiResponse = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(response, new TypeToken<ApiResponse<VersionInfo>>() {
                }.getType());
        // An error response is thrown with its code and message, so callers never get the
        // default-filled result of a failed call.
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        return apiResponse.getResult();
    }
}
