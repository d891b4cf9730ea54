/*
 * Describes one home tab as parsed from JSON, and is Serializable so HomeFragment can pass it
 * through fragment arguments.
 */
package com.minedor.plaan.activity.home.tab;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TabData implements Serializable {
    @SerializedName("CategoryId")
    @Expose
    private int categoryId;
    @SerializedName("GroupId")
    @Expose
    private int groupId;
    @SerializedName("GenreId")
    @Expose
    private int genreId;
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Read from the TabId key; HomeFragment uses it to key its loaders and the banner request.
     */
    @SerializedName("TabId")
    @Expose
    private int id;
    @SerializedName("HideGenrePanel")
    @Expose
    private boolean hideGenrePanel;

    public boolean isHideGenrePanel() {
        return hideGenrePanel;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGenreId() {
        return genreId;
    }
}
