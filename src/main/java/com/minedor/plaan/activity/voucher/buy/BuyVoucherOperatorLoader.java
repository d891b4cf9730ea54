/*
 * A single, lazily created loader that buys a voucher. load forwards its raw parameter list to
 * buy, which makes one blocking GET and parses the ApiResponse<Boolean> envelope. It throws the
 * server's error as a FilmNetException and otherwise returns the Boolean result.
 * PaymentCaptchaDialog wraps it in a new BaseRequest for each operator payment.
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

/**
 * Buys a voucher through the user's mobile operator: BuyVoucherByOperator.ashx with VoucherId.
 */
public class BuyVoucherOperatorLoader implements ResponseLoader {

    private static BuyVoucherOperatorLoader instance;

    private BuyVoucherOperatorLoader() {
    }

    /**
     * It holds no state, so every caller shares one instance.
     */
    public static BuyVoucherOperatorLoader getInstance() {
        if (instance == null)
            instance = new BuyVoucherOperatorLoader();
        return instance;
    }

    /**
     * ResponseLoader is implemented raw, so load takes an untyped List and returns Object; the
     * list reaches buy as an unchecked conversion.
     */
    @Override
    public Object load(List param) throws FilmNetException {
        return buy(param);
    }

    public Boolean buy(List<NameValuePair> param) throws FilmNetException {
        String response = HttpHelper.get("BuyVoucherByOperator.ashx", param);
        // Only fields marked with Expose are read, so any unannotated field in ApiResponse keeps
        // its default value.
        ApiResponse<Boolean> apiResponse =new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<Boolean>>() {}.getType());
        // An error reported by the server is thrown here, so callers never receive a result from a
        // failed response.
        if (apiResponse.hasError())
            throw apiResponse.toException();

        // Null when the response has no result key, because Gson leaves the Boolean unset.
        return apiResponse.getResult();
    }
}
