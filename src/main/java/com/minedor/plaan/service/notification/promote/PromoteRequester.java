/*
 * Holds one lazily created BaseRequest<String> shared by all promote popups. It starts with
 * neither loader nor callback; PromotePopup.show sets PromoteSubmitService as the loader and
 * itself as the callback before any request runs.
 */
package com.minedor.plaan.service.notification.promote;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class PromoteRequester extends BaseRequest<String> {
    private static PromoteRequester instance;

    private PromoteRequester(ResponseLoader<String> requester, ResponseCallback<String> callback) {
        super(requester, callback);
    }

    public static PromoteRequester getInstance() {
        if (instance == null) {
            instance = new PromoteRequester(null, null);
        }
        return instance;
    }
}
