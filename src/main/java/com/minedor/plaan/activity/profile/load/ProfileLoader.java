/*
 * Fetches a user's profile from the server and returns it as a Profile. fetchProfile sends the
 * given params as a GET, parses the JSON body into an ApiResponse, throws the server's error as an
 * exception and otherwise returns the result; load is the untyped ResponseLoader entry that
 * forwards to it.
 */
package com.minedor.plaan.activity.profile.load;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.activity.profile.Profile;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class ProfileLoader implements ResponseLoader {

    private static SparseArray<ProfileLoader> sInstances = new SparseArray<>();

    private ProfileLoader() {
    }

    public static ProfileLoader forId(int userId) {
        if (sInstances.get(userId) == null) {
            sInstances.put(userId, new ProfileLoader());
        }
        return sInstances.get(userId);
    }

    public Profile fetchProfile(List<NameValuePair> params) throws FilmNetException {
        String body = HttpHelper.get("getprofilehandler.ashx", params);
        // Only fields marked @Expose are read from the JSON; any other field keeps its default.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The anonymous subclass keeps the full generic type, so Gson builds a Profile inside the
        // response rather than a plain map.
        Type type = new TypeToken<ApiResponse<Profile>>() {
        }.getType();
        ApiResponse<Profile> response = gson.fromJson(body, type);
        if (response.hasError()) {
            throw response.toException();
        }
        return response.getResult();
    }

    @Override
    public Object load(List params) throws FilmNetException {
        return fetchProfile(params);
    }
}
