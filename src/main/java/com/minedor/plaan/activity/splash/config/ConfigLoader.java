/*
 * Lazily created single BaseRequest for the app configuration. It is built with no loader, and
 * setRequest plugs in a ConfigRequest through setLoader.
 */
package com.minedor.plaan.activity.splash.config;

import com.dalvenor.framework.components.network.request.BaseRequest;

public class ConfigLoader extends BaseRequest<AppConfig> {

    private static ConfigLoader instance;

    private ConfigLoader() {
        super(null, null);
    }

    public static ConfigLoader getInstance() {
        // Created on the first call; later calls return the same object, so a loader set on it
        // stays for every user.
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    public void setRequest(ConfigRequest request) {
        setLoader(request);
    }
}
