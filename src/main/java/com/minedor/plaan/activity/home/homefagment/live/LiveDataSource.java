/*
 * Loads the live channel list from the LiveHandler.ashx endpoint and decodes the JSON into an
 * ApiResponse that wraps the list. The page, size and bounds arguments do not shape the request:
 * each call sends the same GET with an empty parameter list. It has one lazily created instance.
 * Errors come out as the original throwable.
 */
package com.minedor.plaan.activity.home.homefagment.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public class LiveDataSource implements PageLoader<LiveItem> {
    private static LiveDataSource instance;

    private LiveDataSource() {

    }

    public static LiveDataSource getInstance() {
        if (instance == null)
            instance = new LiveDataSource();
        return instance;
    }

    @Override
    public List<LiveItem> loadPage(int page, int size, LiveItem start, LiveItem end) {
        try {
            String response = HttpHelper.get("LiveHandler.ashx", new ArrayList());
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            ApiResponse<List<LiveItem>> apiResponse = gson.fromJson(response, new TypeToken<ApiResponse<List<LiveItem>>>() {
            }.getType());
            // An error reported by the API becomes the exception from toException. It is then
            // caught below with network and parse failures and rethrown.
            if (apiResponse.hasError())
                throw apiResponse.toException();
            return apiResponse.getResult();
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged, so callers see the real
            // exception even though loadPage declares none. The return type only lets this line be
            // written as a throw.
            throw LiveDataSource.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
