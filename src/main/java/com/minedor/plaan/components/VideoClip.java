/*
 * Holds one video clip as read from JSON by Gson. Each field is bound to a key by @SerializedName,
 * and the class can go through Java serialization. The has methods return false when their URL is
 * null or empty.
 */
package com.minedor.plaan.components;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.movieinfo.ImageInfo;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;

import java.io.Serializable;

public class VideoClip implements Serializable {
    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("Image")
    @Expose
    private ImageInfo image;

    @SerializedName("Video")
    @Expose
    private StreamQuality video;

    @SerializedName("StartTime")
    @Expose
    private int startTime;

    /**
     * Start and skip times are plain ints; this class gives them no unit.
     */
    @SerializedName("SkipTime")
    @Expose
    private int skipTime;

    @SerializedName("Url")
    @Expose
    private String moreInfoUrl;

    @SerializedName("HlsUrl")
    @Expose
    private String hlsUrl;


    public int getType() {
        return type;
    }


    public StreamQuality getVideo() {
        return video;
    }

    public ImageInfo getImage() {
        return image;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give false.
     */
    public boolean hasHlsUrl() {
        return !TextUtils.isEmpty(hlsUrl);
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }


    public boolean hasMoreInfoUrl() {
        return !TextUtils.isEmpty(moreInfoUrl);

    }
}
