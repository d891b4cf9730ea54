/*
 * Sends a voucher code to RedeemVoucherHandler.ashx and returns the server's Boolean result. One
 * lazily created instance serves as the request handler of the redeem controller.
 */
package com.minedor.plaan.activity.voucher.redeem;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Raw ResponseLoader. handleRequest passes its list to redeem() without a type check, so callers
 * must supply NameValuePair items.
 */
public class RedeemVoucherLoader implements ResponseLoader {

    private static RedeemVoucherLoader instance;

    @Override
    public Object load(List list) throws FilmNetException {
        return redeem(list);
    }

    private RedeemVoucherLoader() {
    }

    public static RedeemVoucherLoader getInstance() {
        if (instance == null) {
            instance = new RedeemVoucherLoader();
        }
        return instance;
    }

    public Boolean redeem(List<NameValuePair> params) throws FilmNetException {
        // The response is parsed reading only @Expose fields. An error reported in the response is
        // thrown as the exception from toException; otherwise the result is returned as it is.
        // RedeemVoucherDialog treats anything but TRUE as a code that was not redeemed.
        String response = HttpHelper.get("RedeemVoucherHandler.ashx", params);
        ApiResponse<Boolean> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<Boolean>>() {
        }.getType());
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        return apiResponse.getResult();
    }
}
