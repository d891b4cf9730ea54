/*
 * Holds one home-screen row as read from JSON. Each field takes the value of the key named in its
 * @SerializedName, and there are only getters, so values arrive through deserialization. Any part
 * may be absent, and HomeItemView decides what to show from which parts are null or empty.
 */
package com.minedor.plaan.activity.home.homefagment.homeitem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.banner.Banner;
import com.minedor.plaan.activity.movieinfo.model.Movie;

import java.io.Serializable;

public class HomeItem implements Serializable {

    @Expose
    @SerializedName("Banner")
    private Banner banner;

    @Expose
    @SerializedName("ListHeader")
    private String listHeader;

    @Expose
    @SerializedName("CategoryId")
    private int listCategoryId;

    @Expose
    @SerializedName("GroupId")
    private int listGroupId;

    @Expose
    @SerializedName("GenreId")
    private int listGenreId;


    /**
     * The key is lowercase "movie", unlike the capitalized keys of the other fields.
     */
    @Expose
    @SerializedName("movie")
    private Movie movie;

    @Expose
    @SerializedName("MovieHeader")
    private String movieHeader;

    public String getListHeader() {
        return listHeader;
    }

    public int getCategoryId() {
        return listCategoryId;
    }

    public int getGroupId() {
        return listGroupId;
    }

    public int getGenreId() {
        return listGenreId;
    }

    public Banner getBanner() {
        return banner;
    }

    public Movie getMovie() {

        return movie;
    }

    public String getMovieHeader() {
        return movieHeader;
    }
}
