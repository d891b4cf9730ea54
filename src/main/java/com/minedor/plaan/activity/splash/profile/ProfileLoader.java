/*
 * A single, lazily created BaseRequest with its loader fixed at construction. The nested
 * TokenFetcher sends the given parameters to the token handler and parses the ApiResponse
 * envelope, keeping only Expose fields. It throws the server's error as a FilmNetException, or
 * returns the same VerificationResponse type the login request produces.
 */
package com.minedor.plaan.activity.splash.profile;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.activity.verification.VerificationResponse;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Checks the stored session token through TokenHandler.ashx.
 */
public class ProfileLoader extends BaseRequest<VerificationResponse> {

    private static ProfileLoader instance;

    private ProfileLoader() {
        // The loader is set once here; unlike ConfigLoader and VersionChecker, no setter exists to
        // swap it.
        super(new TokenFetcher(), null);
    }

    public static ProfileLoader getInstance() {
        if (instance == null) {
            instance = new ProfileLoader();
        }
        return instance;
    }

    /**
     * Static, so it keeps no link to the enclosing loader; the HTTP call blocks whichever thread
     * invokes load.
     */
    private static class TokenFetcher implements ResponseLoader<VerificationResponse> {
        @Override
        public VerificationResponse load(List<NameValuePair> params) throws FilmNetException {
            String response = HttpHelper.get("TokenHandler.ashx", params);
            ApiResponse<VerificationResponse> apiResponse = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(response, new TypeToken<ApiResponse<VerificationResponse>>() {
                    }.getType());
            // Returns the result only when the error flag is false; otherwise the code and message
            // come back as a thrown exception.
            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }
            return apiResponse.getResult();
        }
    }
}
