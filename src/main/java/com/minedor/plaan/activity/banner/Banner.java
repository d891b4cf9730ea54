/*
 * Gson model of a banner, in which only fields marked @Expose are read. The JSON keys "Url" and
 * "UrlType" are capitalized while "image" and "movie" are not, and keys must match exactly.
 */
package com.minedor.plaan.activity.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.movieinfo.ImageInfo;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.Serializable;

/**
 * A banner: its image, and either a film, serial or package, or a link. A link of a type other
 * than 0 opens in the app's web view.
 */
public class Banner implements Serializable {
    @Expose
    @SerializedName("image")
    private ImageInfo image;
    @Expose
    @SerializedName("movie")
    private Movie movie;
    @Expose
    @SerializedName("Url")
    private String url;
    @Expose
    @SerializedName("UrlType")
    private int urlType;

    public String getImageUrl(int width, boolean portrait) {
        return image.getResizedUrl(width, image.scaleHeight(width, true));
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * Both null and empty count as no link.
     */
    public boolean hasUrl() {
        return url != null && url.length() > 0;
    }

    public String getUrl() {
        return url;
    }

    public int getUrlType() {
        return urlType;
    }

    /**
     * A missing UrlType leaves the int at 0, so such a banner is not special.
     */
    public boolean isSpecialType() {
        return urlType != 0;
    }
}
