package com.minedor.plaan.service.notification.gcm;

import com.dalvenor.framework.components.service.request.BaseRequester;
import com.dalvenor.framework.components.service.request.RequestService;
import com.dalvenor.framework.components.service.request.ResponseCallback;

public class GcmRequester extends BaseRequester<String> {
    private static GcmRequester instance;

    private GcmRequester(RequestService<String> requester, ResponseCallback<String> callback) {
        super(requester, callback);
    }

    public static GcmRequester getInstance() {
        if (instance == null) {
            instance = new GcmRequester(null, null);
        }
        return instance;
    }
}
