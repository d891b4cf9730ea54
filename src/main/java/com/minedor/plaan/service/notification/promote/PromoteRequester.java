package com.minedor.plaan.service.notification.promote;

import com.dalvenor.framework.components.service.request.BaseRequester;
import com.dalvenor.framework.components.service.request.RequestService;
import com.dalvenor.framework.components.service.request.ResponseCallback;

public class PromoteRequester extends BaseRequester<String> {
    private static PromoteRequester instance;

    private PromoteRequester(RequestService<String> requester, ResponseCallback<String> callback) {
        super(requester, callback);
    }

    public static PromoteRequester getInstance() {
        if (instance == null) {
            instance = new PromoteRequester(null, null);
        }
        return instance;
    }
}
