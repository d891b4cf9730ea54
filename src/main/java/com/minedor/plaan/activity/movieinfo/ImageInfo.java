/*
 * Describes a server image by its path and pixel size, builds image-handler addresses for that
 * path, and works out sizes that keep the aspect ratio.
 */
package com.minedor.plaan.activity.movieinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.api.Urls;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    @Expose
    @SerializedName("url")
    String name;

    @Expose
    @SerializedName("height")
    int height;

    @Expose
    @SerializedName("width")
    int width;

    public static String buildResizedUrl(String path, int width, int height) {
        // Height then width are appended after the plain address with '&'; e.g. path p at 200x100
        // gives handlerUrl + p + "&h=100&w=200".
        return buildUrl(path) + "&h=" + height + "&w="+ width;
    }

    public static String buildUrl(String path) {
        return Urls.getImageHandlerUrl() + path;
    }

    public int scaleWidth(int h) {
        return scaleWidth(h, false);
    }

    public int scaleWidth(int h, boolean allowIncrease) {
        // Unless enlarging is allowed, a target at or above the native height returns the native
        // width; e.g. a 400x300 image with h=600 gives 400, and with h=150 gives (400/300)*150 =
        // 200.
        if (!allowIncrease && h >= height) return width;
        return (int) (((float) width / (float) height) * h);
    }

    public int scaleHeight(int w) {
        return scaleHeight(w, false);
    }

    public int scaleHeight(int w, boolean allowIncrease) {
        // Same rule as scaleWidth with the axes swapped; e.g. 400x300 with w=200 gives
        // (300/400)*200 = 150.
        if (!allowIncrease && w >= width) return height;
        return (int) (((float) height / (float) width) * w);
    }

    public String getResizedUrl(int width, int height) {
        return buildResizedUrl(name, width, height);
    }

    public String getResizedUrl() {
        return buildResizedUrl(name, this.width, this.height);
    }

    public String getBaseUrl(boolean s) {
        return buildUrl(name);
    }
}
