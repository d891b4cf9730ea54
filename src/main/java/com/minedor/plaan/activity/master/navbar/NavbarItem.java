/*
 * Gson-mapped navigation bar entry whose JSON keys come from @SerializedName; its relative Url is
 * resolved against the server base each time getFullUrl is called.
 */
package com.minedor.plaan.activity.master.navbar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.api.ServerConfig;

import java.io.Serializable;

public class NavbarItem implements Serializable {

    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("ShowInNavbar")
    private boolean showInNavigationBar;

    @Expose
    @SerializedName("Url")
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isShowInNavigationBar() {
        return showInNavigationBar;
    }

    public String getFullUrl(){

        // Read on each call rather than cached, so the result follows the current server
        // configuration.
        String baseUrl = ServerConfig.getInstance().getBaseUrl();

        return baseUrl + url;

    }
}
