/*
 * Loads the configuration in one blocking call. It does a GET to the handler with the given
 * parameters and parses the result into ApiResponse<AppConfig> using only Expose fields. It then
 * either throws the server's error or returns the result.
 */
package com.minedor.plaan.activity.splash.config;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Fetches the app configuration from ConfigHandler.ashx.
 */
public class ConfigRequest implements ResponseLoader<AppConfig> {

    public static ConfigRequest create() {
        return new ConfigRequest();
    }

    @Override
    public AppConfig load(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.get("ConfigHandler.ashx", params);
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds an AppConfig
        // inside result instead of a plain map.
        ApiResponse<AppConfig> apiResponse = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(response, new TypeToken<ApiResponse<AppConfig>>() {
                }.getType());
        // A response flagged as an error throws with its code and message, so a failed call never
        // returns a partial AppConfig.
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        return apiResponse.getResult();
    }
}
