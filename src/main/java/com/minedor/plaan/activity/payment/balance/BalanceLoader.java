/*
 * Fetches the user's balance: fetchBalance adds a type pair to the request parameters, sends a GET
 * to the balance handler through HttpHelper, parses the body as an ApiResponse of BalanceInfo, and
 * either throws the response's exception or returns its result. A single lazily created instance
 * serves as the loader for balance requests.
 */
package com.minedor.plaan.activity.payment.balance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BalanceLoader implements ResponseLoader {
    private static BalanceLoader instance;

    public BalanceInfo fetchBalance(List<NameValuePair> userParam) throws FilmNetException {
        if (userParam == null)
            userParam = new ArrayList<>();

        // The pair goes into the caller's own list, so a list passed in twice carries it twice.
        userParam.add(new BasicNameValuePair("type", "1"));

        String result = HttpHelper.get("balancehandler.ashx", userParam);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
        Type mType = new TypeToken<ApiResponse<BalanceInfo>>() {
        }.getType();
        ApiResponse<BalanceInfo> response = gson.fromJson(result, mType);

        // An error flag takes precedence over any result the response holds.
        if (response.hasError())
            throw response.toException();

        return response.getResult();
    }

    @Override
    public Object load(List list) throws FilmNetException {
        return fetchBalance(list);
    }

    private BalanceLoader() {
    }

    public static BalanceLoader getInstance() {
        if (instance == null)
            instance = new BalanceLoader();
        return instance;
    }
}
