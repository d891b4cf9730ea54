/*
 * Saves profile changes by sending the given params as a GET and reading back a Boolean result.
 * saveProfile parses the JSON into an ApiResponse, throws the server's error as an exception and
 * otherwise returns the result; load forwards to it for ResponseLoader callers, and getInstance
 * hands out one shared saver.
 */
package com.minedor.plaan.activity.profile.save;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class ProfileSaver implements ResponseLoader {

    private static ProfileSaver instance;

    private ProfileSaver() {
    }

    public static ProfileSaver getInstance() {
        if (instance == null) instance = new ProfileSaver();
        return instance;
    }

    public Boolean saveProfile(List<NameValuePair> params) throws FilmNetException {
        String body = HttpHelper.get("setprofilehandler.ashx", params);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        ApiResponse<Boolean> response = gson.fromJson(body, type);
        // The error check runs before the result is read, so a failed save surfaces as an
        // exception and not as a false or null result.
        if (response.hasError()) {
            throw response.toException();
        }
        return response.getResult();
    }

    @Override
    public Object load(List params) throws FilmNetException {
        return saveProfile(params);
    }
}
