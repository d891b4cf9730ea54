/*
 * Holds the configuration that Gson reads at startup. Only the fields marked with Expose are
 * filled. A key missing from the JSON leaves its field at the Java default: null for the lists and
 * strings, false for liveEnabled.
 */
package com.minedor.plaan.activity.splash.config;

import com.google.gson.annotations.Expose;
import com.minedor.plaan.activity.home.tab.TabData;
import com.minedor.plaan.activity.master.category.CategoryItem;
import com.minedor.plaan.activity.master.navbar.NavbarItem;

import java.util.List;

/**
 * The app configuration sent at startup: home tabs, live switch, charge amounts, categories,
 * genres and the support contacts.
 */
public class AppConfig {
    @Expose
    private List<TabData> tabs;
    /**
     * A missing key reads as false.
     */
    @Expose
    private boolean liveEnabled;
    /**
     * Kept as strings exactly as the server sends them; no number parsing happens here.
     */
    @Expose
    private List<String> amounts;
    @Expose
    private List<NavbarItem> categories;
    @Expose
    private List<CategoryItem> genres;
    @Expose
    private String supportPhone;
    @Expose
    private String supportEmail;
    @Expose
    private String instagramUrl;

    /**
     * Each getter returns the stored instance itself, not a copy. A list changed by one caller is
     * therefore seen by every other reader of this object.
     */
    public List<TabData> getTabs() {
        return tabs;
    }

    public boolean isLiveEnabled() {
        return liveEnabled;
    }

    public List<String> getAmounts() {
        return amounts;
    }

    public List<NavbarItem> getCategories() {
        return categories;
    }

    public List<CategoryItem> getGenres() {
        return genres;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }
}
