/*
 * A holder that Gson fills for the version check. Each getter returns the parsed field, and absent
 * keys leave 0, null or false.
 */
package com.minedor.plaan.activity.splash.version;

import com.google.gson.annotations.Expose;

/**
 * The lowest version code that may still run, the latest one, and where to get it.
 */
public class VersionInfo {
    /**
     * A missing key leaves 0 here, as it does for latestVersionCode.
     */
    @Expose
    private int minVersionCode;
    @Expose
    private int latestVersionCode;
    @Expose
    private String downloadUrl;
    @Expose
    private boolean directDownload;

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isDirectDownload() {
        return directDownload;
    }
}
