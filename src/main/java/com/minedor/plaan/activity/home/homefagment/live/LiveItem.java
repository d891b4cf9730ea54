/*
 * Gson model of one live channel. Every field carries @Expose, which LiveDataSource needs because
 * its parser skips fields without it. The @SerializedName keys must match the server's JSON
 * exactly.
 */
package com.minedor.plaan.activity.home.homefagment.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.movieinfo.ImageInfo;

import java.io.Serializable;

public class LiveItem implements Serializable {
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("playbackStartTime")
    @Expose
    private long playbackStartTime;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private ImageInfo movieImage;
    /**
     * The key's odd casing must match the server exactly; the value is the base of the
     * time-machine URL built in LiveFragment.
     */
    @SerializedName("playBackURl")
    @Expose
    private String liveMachineUrl;

    public long getPlaybackStartTime() {
        return playbackStartTime;
    }

    public String getTitle() {
        return title;
    }

    public ImageInfo getMovieImage() {
        return movieImage;
    }

    public String getUrl() {
        return url;
    }

    public String getLiveMachineUrl() {
        return liveMachineUrl;
    }
}
