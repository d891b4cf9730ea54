package com.minedor.plaan.activity.movieinfo;

import com.minedor.plaan.activity.movieinfo.model.StreamQuality;

/**
 * Holds a stream quality together with a movie id, both set only in the constructor.
 */
public class MovieRef {
    private StreamQuality movie;
    private long movieId;

    public MovieRef(StreamQuality movie, long movieId) {
        this.movie = movie;
        this.movieId = movieId;
    }
}
