/*
 * Buys a voucher from the user's wallet with one GET request to BuyVoucherByWallet.ashx, using the
 * caller's name/value pairs as its parameters. load is the ResponseLoader entry point and passes
 * the list straight to buy. buy parses the reply into an ApiResponse<Boolean> and turns an error
 * reply into a thrown exception.
 */
package com.minedor.plaan.activity.voucher.buy;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class BuyVoucherLoader implements ResponseLoader {

    private static BuyVoucherLoader instance;

    private BuyVoucherLoader() {
    }

    public static BuyVoucherLoader getInstance() {
        if (instance == null)
            instance = new BuyVoucherLoader();
        return instance;
    }

    @Override
    public Object load(List param) throws FilmNetException {
        return buy(param);
    }

    public Boolean buy(List<NameValuePair> param) throws FilmNetException {
        String response = HttpHelper.get("BuyVoucherByWallet.ashx", param);
        // Only fields marked @Expose are read from the JSON, and the TypeToken keeps the Boolean
        // type argument that erasure would otherwise drop.
        ApiResponse<Boolean> apiResponse =new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<Boolean>>() {}.getType());
        if (apiResponse.hasError())
            throw apiResponse.toException();

        return apiResponse.getResult();
    }
}
