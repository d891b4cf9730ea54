/*
 * Charges the user's balance: chargeBalance sends the given pairs unchanged as a GET to the charge
 * endpoint and parses the body as an ApiResponse of Boolean. It throws that response's exception
 * when it reports an error and otherwise returns its Boolean result. One lazily created instance
 * is shared.
 */
package com.minedor.plaan.activity.payment.charge;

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

public class ChargeLoader implements ResponseLoader {
    private static ChargeLoader instance;

    public Boolean chargeBalance(List<NameValuePair> pairs) throws FilmNetException {
        String result = HttpHelper.get("services/bazaar/ChargeBalance.ashx", pairs);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
        Type mType = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        ApiResponse<Boolean> response = gson.fromJson(result, mType);
        if (response.hasError()) {
            throw response.toException();
        }

        return response.getResult();
    }

    @Override
    public Object load(List list) throws FilmNetException {
        // The raw list is passed straight on, so it must hold NameValuePair items.
        return chargeBalance(list);
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ChargeLoader() {
    }

    public static ChargeLoader getInstance() {
        if (instance == null)
            instance = new ChargeLoader();
        return instance;
    }
}
