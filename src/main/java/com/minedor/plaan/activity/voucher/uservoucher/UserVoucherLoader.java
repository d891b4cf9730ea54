/*
 * Fetches one page of the user's vouchers with a GET to GetUserVoucherHandler.ashx, sending limit
 * as size and offset as offset. Each reply without an error also updates totalCount from the
 * server's count. The list activity compares that count with the rows it already has to decide
 * whether to request more.
 */
package com.minedor.plaan.activity.voucher.uservoucher;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserVoucherLoader implements PageLoader<UserVoucher> {

    private static UserVoucherLoader instance;

    /**
     * Starts at 0 and is shared through the singleton; it holds the count from the most recent
     * successful reply.
     */
    private int totalCount = 0;

    private UserVoucherLoader() {
    }

    public static UserVoucherLoader getInstance() {
        if (instance == null)
            instance = new UserVoucherLoader();
        return instance;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public List<UserVoucher> loadPage(int offset, int limit, UserVoucher start, UserVoucher end) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("size", String.valueOf(limit)));
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

            String response = HttpHelper.get("GetUserVoucherHandler.ashx", params);
            ApiResponse<List<UserVoucher>> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<List<UserVoucher>>>() {
            }.getType());
            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }
            totalCount = apiResponse.getCount();
            return apiResponse.getResult();
        } catch (Throwable t) {
            // the interface declares no checked exceptions, so they are rethrown unchecked
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the type variable T is erased, so the original Throwable is thrown unchanged
     * with no wrapping; the RuntimeException return type only lets callers write throw in front of
     * the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
