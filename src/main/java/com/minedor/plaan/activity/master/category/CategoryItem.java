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

    /**
     * Filled from the JSON key "Url" and read back only through getFullIconUrl.
     */
    @Expose
    @SerializedName("Url")
    private String iconUrl;

    /**
     * Not final, so any code can change these shared defaults for every item.
     */
    public static int DEFAULT_ITEM_WIDTH= 69;
    public static int DEFAULT_ITEM_HEIGHT = 25;
    public static int DEFAULT_ITEM_PADDING = 68;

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
     * Plain concatenation with no separator: base URL plus the relative "Url" value.
     */
    public String getFullIconUrl(){
        return ServerConfig.getInstance().getBaseUrl() + iconUrl;
    }
}
