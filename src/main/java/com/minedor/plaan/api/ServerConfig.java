package com.minedor.plaan.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The API server's base URL and whether the version is checked at start, kept across starts.
 * The base URL is a setting: it defaults to this machine and is changed through setBaseUrl.
 */
public class ServerConfig {
    private static final String PREFS = "server_config";
    private static ServerConfig instance;
    private String baseUrl = "http://localhost:8080/";
    private boolean charkhonehEnabled = true;

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        baseUrl = prefs.getString("base_url", baseUrl);
        charkhonehEnabled = prefs.getBoolean("check_version", charkhonehEnabled);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("base_url", baseUrl).apply();
    }

    public boolean isCharkhonehEnabled() {
        return charkhonehEnabled;
    }

    public void setCharkhonehEnabled(Context context, Boolean enabled) {
        charkhonehEnabled = enabled;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("check_version", enabled).apply();
    }
}
