package com.minedor.plaan.activity.movieinfo;

import com.minedor.plaan.activity.movieinfo.model.StreamQuality;

/**
 * Holds a stream quality together with a download id, both set only in the constructor.
 */
public class MovieRef {
    private StreamQuality quality;
    private long downloadId;

    public MovieRef(StreamQuality quality, long downloadId) {
        this.quality = quality;
        this.downloadId = downloadId;
    }
}
