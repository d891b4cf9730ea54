/*
 * Buys a movie: purchase sends the given pairs as a GET to the purchase handler and parses the
 * body as an ApiResponse of Boolean with a Gson that reads only exposed fields. It throws the
 * response's exception when it reports an error and otherwise returns its Boolean. getInstance
 * hands out one lazily created instance, which the purchase dialog attaches to its request.
 */
package com.minedor.plaan.activity.payment.purchase;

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

public class PurchaseLoader implements ResponseLoader {

    private static PurchaseLoader instance;

    public Boolean purchase(List<NameValuePair> pairList) throws FilmNetException {
        String result = HttpHelper.get("purchasehandler.ashx", pairList);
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
        // Unchecked: the raw list is treated as NameValuePair pairs.
        return purchase(list);
    }

    private PurchaseLoader() {
    }

    public static PurchaseLoader getInstance() {
        if (instance == null)
            instance = new PurchaseLoader();
        return instance;
    }
}
