/*
 * Loads pages of notifications from the notification endpoint for the shared cache. A single
 * lazily created instance sends size and start as offset, decodes the JSON reply with Gson limited
 * to exposed fields, throws the reply's exception on error, and keeps the server count in total
 * for the activity's scroll check.
 */
package com.minedor.plaan.activity.notification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationListLoader implements PageLoader<NotificationItem> {

    private int total = 0;
    /**
     * Lazily created without synchronization, so it should be reached only from one thread at a
     * time.
     */
    private static NotificationListLoader instance;

    private NotificationListLoader() {
    }

    public static NotificationListLoader getInstance() {

        if (instance == null)
            instance = new NotificationListLoader();
        return instance;
    }

    public int getTotal() {
        return total;
    }

    @Override
    @SneakyThrows
    public List<NotificationItem> loadPage(int start, int size, NotificationItem firstItem, NotificationItem lastItem) {
        // The lastNotification value is the same constant on every call, so firstItem and lastItem
        // play no part and paging depends only on start and size.
        String last="2010-01-01 00:00:00";

        String response;

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("lastNotification", last));
        params.add(new BasicNameValuePair("size", String.valueOf(size)));
        params.add(new BasicNameValuePair("offset", String.valueOf(start)));

        response = HttpHelper.get("notificationHandler.ashx", params);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<List<NotificationItem>> apiResponse = gson
                .fromJson(response, new TypeToken<ApiResponse<List<NotificationItem>>>() {
                }.getType());
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        // Unlike the movie loaders, total is not reset before the request, so after a failure it
        // keeps the count from the last successful load.
        total = apiResponse.getCount();
        return apiResponse.getResult();
    }
}
