/*
 * Page loader that fetches the available vouchers from GetAllVouchersHandler.ashx, optionally for
 * one media id. It records the server's total count for the scroll check in
 * AvailableVoucherActivity. One lazily created instance is shared, so the media id set by the last
 * caller applies to every later load.
 */
package com.minedor.plaan.activity.voucher.available;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.activity.voucher.Voucher;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AvailableVoucherDataSource implements PageLoader<Voucher> {

    private static AvailableVoucherDataSource instance;

    private int totalCount = 0;
    private int mediaId=0;
    private AvailableVoucherDataSource() {
    }

    public static AvailableVoucherDataSource getInstance() {
        if (instance == null) {
            instance = new AvailableVoucherDataSource();
        }
        return instance;
    }
    public void setMediaId(int id){
        this.mediaId=id;
    }
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * None of the paging arguments is sent, so each call requests the endpoint with only the
     * optional mediaId. A failed request, a parse failure or a server error reported in the
     * response is rethrown unchanged through sneakyThrow, so checked exceptions reach the caller
     * without being declared.
     */
    @Override
    public List<Voucher> loadPage(int startIndex, int pageSize, Voucher minObject, Voucher maxObject) {
        List<Voucher> result;
        try {
            List<NameValuePair> params = new ArrayList<>();
            if (mediaId!=0)
                params.add(new BasicNameValuePair("mediaId",String.valueOf(mediaId)));
            String response = HttpHelper.get("GetAllVouchersHandler.ashx", params);
            ApiResponse<List<Voucher>> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<List<Voucher>>>() {
            }.getType());

            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }
            // The count is stored only after a response without an error, so a failed load keeps
            // the previous total.
            totalCount = apiResponse.getCount();
            result = apiResponse.getResult();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
        return result;
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
