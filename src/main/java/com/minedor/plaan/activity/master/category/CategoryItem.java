/*
 * Gson-mapped category record whose JSON keys come from @SerializedName; the relative icon path it
 * stores is turned into a full address only when getFullIconUrl is asked for it.
 */
package com.minedor.plaan.activity.master.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.api.ServerConfig;

import java.io.Serializable;

public class CategoryItem implements Serializable {


    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("CategoryId")
    private int categoryId;

    @Expose
    @SerializedName("ShowInNavbar")
    private boolean showInNavbar;

    @Expose
    @SerializedName("Url")
    private String iconUrl;

    /**
     * The genre ids that Home's Iranian, Bollywood and Hollywood shortcut images open.
     */
    public static int IRANIAN_GENRE_ID = 69;
    public static int BOLLYWOOD_GENRE_ID = 25;
    public static int HOLLYWOOD_GENRE_ID = 68;

    public boolean isShowInNavbar() {
        return showInNavbar;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The server base is read on every call and put in front of the stored path, so a change of
     * base is picked up without parsing again; a null iconUrl gives the base followed by "null".
     */
    public String getFullIconUrl(){
        return ServerConfig.getInstance().getBaseUrl() + iconUrl;
    }
}
