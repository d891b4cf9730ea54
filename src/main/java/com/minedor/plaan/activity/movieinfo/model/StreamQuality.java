/*
 * One playable or downloadable variant of a video: its URL, bitrate in kbps and a quality label
 * read from the "ScreenDef" key. It has no setters, so Gson fills the fields through the
 * no-argument constructor.
 */
package com.minedor.plaan.activity.movieinfo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamQuality implements Serializable {

    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("kbps")
    private int kbps;
    @Expose
    @SerializedName("ScreenDef")
    private String qualityName;

    public StreamQuality() {
    }

    public int getKbps() {
        return kbps;
    }

    public String getUrl() {
        return url;
    }

    public String getQualityName() {
        return qualityName;
    }
}
