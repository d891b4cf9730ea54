/*
 * Lazily created single BaseRequest for the version check. It is built with no loader, and
 * setRequest supplies a VersionRequest through setLoader.
 */
package com.minedor.plaan.activity.splash.version;

import com.dalvenor.framework.components.network.request.BaseRequest;

public class VersionChecker extends BaseRequest<VersionInfo> {

    private static VersionChecker instance;

    private VersionChecker() {
        super(null, null);
    }

    public static VersionChecker getInstance() {
        // Made on first use; every later call gets the same object, so the loader set on it is
        // shared.
        if (instance == null) {
            instance = new VersionChecker();
        }
        return instance;
    }

    public void setRequest(VersionRequest request) {
        setLoader(request);
    }
}
