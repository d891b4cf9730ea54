/*
 * Asks the server to start verification. load passes the caller's parameters unchanged to
 * requestVerification, which sends them to RequestVerificationHandler.ashx and reads the reply as
 * an ApiResponse wrapping a Boolean, using only exposed fields. An error in the envelope is
 * thrown; otherwise the Boolean is returned.
 */
package com.minedor.plaan.activity.verification.request;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class RequestVerificationFetcher implements ResponseLoader<Boolean> {

    private static RequestVerificationFetcher instance;


    private RequestVerificationFetcher() {
    }


    public static RequestVerificationFetcher getInstance() {
        if (instance == null) {
            instance = new RequestVerificationFetcher();
        }
        return instance;
    }

    @Override
    public Boolean load(List<NameValuePair> parameters) throws FilmNetException {
        return requestVerification(parameters);
    }

    public Boolean requestVerification(List<NameValuePair> parameters) throws FilmNetException {
        String response = HttpHelper.get("RequestVerificationHandler.ashx", parameters);
        // Same envelope handling as VerificationFetcher; only the handler and the wrapped type
        // differ.
        ApiResponse<Boolean> apiResponse = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(response, new TypeToken<ApiResponse<Boolean>>() {
                }.getType());
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        } else {
            return apiResponse.getResult();
        }
    }
}
