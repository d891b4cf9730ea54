/*
 * Holds one lazily created BaseRequest<String> for GCM work. It is built with neither loader nor
 * callback, so both are attached afterwards through BaseRequest, as PromotePopup does for
 * PromoteRequester.
 */
package com.minedor.plaan.service.notification.gcm;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class GcmRequester extends BaseRequest<String> {
    private static GcmRequester instance;

    private GcmRequester(ResponseLoader<String> requester, ResponseCallback<String> callback) {
        super(requester, callback);
    }

    public static GcmRequester getInstance() {
        if (instance == null) {
            instance = new GcmRequester(null, null);
        }
        return instance;
    }
}
