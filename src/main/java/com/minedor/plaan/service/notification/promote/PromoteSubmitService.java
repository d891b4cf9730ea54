/*
 * Submits a promote answer as a GET to SubmitPromote.ashx with the popup's parameters, reading the
 * JSON body as ApiResponse<String>. An error response is thrown as the exception from toException;
 * otherwise the result string is returned for PromotePopup to toast. A single lazily created
 * instance serves all calls.
 */
package com.minedor.plaan.service.notification.promote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class PromoteSubmitService implements ResponseLoader {
    private static PromoteSubmitService instance;

    @Override
    public Object load(List params) throws FilmNetException {
        return submitPromote(params);
    }

    private PromoteSubmitService() {
    }

    public static PromoteSubmitService getInstance() {
        if (instance == null) {
            instance = new PromoteSubmitService();
        }
        return instance;
    }

    public String submitPromote(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.get("SubmitPromote.ashx", params);
        // Only fields marked @Expose in the response types are read.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The TypeToken subclass keeps the String type argument that a plain class literal would
        // lose to erasure.
        ApiResponse<String> apiResponse = gson.fromJson(response, new TypeToken<ApiResponse<String>>() {
        }.getType());
        if (apiResponse.hasError())
            throw apiResponse.toException();
        else
            return apiResponse.getResult();
    }
}
