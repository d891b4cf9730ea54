/*
 * Fetches the result of confirming a verification. load passes the caller's parameters unchanged
 * to fetchVerification, which sends them to VerificationHandler.ashx and reads the reply as an
 * ApiResponse wrapping a VerificationResponse, using only exposed fields. An error in the envelope
 * is thrown; otherwise the wrapped result is returned.
 */
package com.minedor.plaan.activity.verification.confirm;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.activity.verification.VerificationResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class VerificationFetcher implements ResponseLoader<VerificationResponse> {

    private static VerificationFetcher instance;


    private VerificationFetcher() {
    }


    public static VerificationFetcher getInstance() {
        if (instance == null) {
            instance = new VerificationFetcher();
        }
        return instance;
    }

    @Override
    public VerificationResponse load(List<NameValuePair> parameters) throws FilmNetException {
        return fetchVerification(parameters);
    }

    public VerificationResponse fetchVerification(List<NameValuePair> parameters) throws FilmNetException {
        String response = HttpHelper.get("VerificationHandler.ashx", parameters);
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds the nested
        // VerificationResponse rather than a plain map.
        ApiResponse<VerificationResponse> apiResponse = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(response, new TypeToken<ApiResponse<VerificationResponse>>() {
                }.getType());
        if (apiResponse.hasError()) {
            // The envelope's own error is turned into an exception and thrown, so callers never
            // get a result from an error reply.
            throw apiResponse.toException();
        } else {
            return apiResponse.getResult();
        }
    }
}
