/*
 * A single, lazily created BaseRequest whose loader is fixed at construction. The nested
 * LoginFetcher makes the GET and parses the ApiResponse envelope using only Expose fields. It
 * throws the server's error as a FilmNetException and otherwise returns the VerificationResponse.
 * The parameters come from whoever calls execute on the shared instance.
 */
package com.minedor.plaan.activity.splash.login;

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
 * Logs in with a phone number (param "phone") through LoginHandler.ashx, which sends the
 * verification code.
 */
public class PhoneLoginManager extends BaseRequest<VerificationResponse> {

    private static PhoneLoginManager instance;

    private PhoneLoginManager() {
        // The loader is given here once and never replaced by this class, unlike ConfigLoader and
        // VersionChecker, which start without one.
        super(new LoginFetcher(), null);
    }

    public static PhoneLoginManager getInstance() {
        if (instance == null) {
            instance = new PhoneLoginManager();
        }
        return instance;
    }

    /**
     * A static nested class, so it holds no reference to the manager; the network call runs on
     * whatever thread calls load.
     */
    private static class LoginFetcher implements ResponseLoader<VerificationResponse> {
        @Override
        public VerificationResponse load(List<NameValuePair> params) throws FilmNetException {
            // A blocking HTTP call; the params are passed through exactly as given.
            String response = HttpHelper.get("LoginHandler.ashx", params);
            ApiResponse<VerificationResponse> apiResponse = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(response, new TypeToken<ApiResponse<VerificationResponse>>() {
                    }.getType());
            // A server-side failure becomes an exception here, so getResult is only reached for a
            // response without the error flag.
            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }
            return apiResponse.getResult();
        }
    }
}
