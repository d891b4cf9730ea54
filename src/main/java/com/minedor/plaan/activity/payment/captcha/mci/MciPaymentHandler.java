/*
 * Sends an MCI payment request to the mcihandler.ashx endpoint and turns the JSON reply into a
 * Boolean or an exception. A single instance, created on the first getInstance call, serves as the
 * loader for MciPaymentTask.
 */
package com.minedor.plaan.activity.payment.captcha.mci;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class MciPaymentHandler implements ResponseLoader {
    private static MciPaymentHandler instance;

    @Override
    public Object load(List params) throws FilmNetException {
        // Unchecked bridge from the raw loader interface; the list is passed on as NameValuePair
        // entries.
        return requestPayment(params);
    }

    private MciPaymentHandler() {
    }

    public static MciPaymentHandler getInstance() {
        if (instance == null)
            instance = new MciPaymentHandler();
        return instance;
    }

    public Boolean requestPayment(List<NameValuePair> params) throws FilmNetException {
        String result = HttpHelper.get("mcihandler.ashx", params);
        // Only fields marked with Expose are read, and the TypeToken keeps the Boolean type
        // argument that a plain class literal would lose.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<Boolean> response = gson.fromJson(result, new TypeToken<ApiResponse<Boolean>>() {
        }.getType());
        // A reply flagged as an error is thrown as the exception it builds, so the caller never
        // receives its result.
        if (response.hasError())
            throw response.toException();
        return response.getResult();
    }
}
