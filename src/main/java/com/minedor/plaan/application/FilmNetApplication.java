package com.minedor.plaan.application;

import android.app.Application;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.google.android.gms.analytics.Tracker;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.home.tab.TabData;
import com.minedor.plaan.activity.master.DrawerItem;
import com.minedor.plaan.activity.master.category.CategoryItem;
import com.minedor.plaan.activity.master.navbar.NavbarItem;
import com.minedor.plaan.activity.movieinfo.MovieRef;
import com.minedor.plaan.activity.splash.config.AppConfig;
import com.minedor.plaan.api.ServerConfig;
import com.mozillaonline.providers.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Restores the session and server settings, sets up the image loader, and holds the startup
 * configuration that the screens read. Until applyConfig has run, the data is missing.
 */
public class FilmNetApplication extends Application {

    public enum TrackerId {
        APP_TRACKER
    }

    private static final List<MovieRef> movieInfos = new ArrayList<>();

    private final Map<TrackerId, Tracker> trackers = new EnumMap<>(TrackerId.class);
    private DownloadManager downloadProvider;
    private AppConfig splashConfig;
    private List<TabData> homeItems;
    private boolean liveEnabled;
    private List<String> amounts;
    private List<NavbarItem> categories;
    private List<CategoryItem> genres;
    private List<DrawerItem> categoryItems;
    private List<DrawerItem> genreItems;
    private Map<DrawerItem, List<DrawerItem>> menuItemMap;
    private boolean updateForced;

    @Override
    public void onCreate() {
        super.onCreate();
        Session.getInstance().load(this);
        ServerConfig.getInstance().load(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isDataMissing() {
        return splashConfig == null;
    }

    /**
     * Categories become drawer items with code 4500 and genres with code 400, each only if it is
     * to be shown in the navigation bar. The drawer menu is built again from them.
     */
    public void applyConfig(AppConfig config) {
        homeItems = config.getTabs();
        liveEnabled = config.isLiveEnabled();
        amounts = config.getAmounts();
        categories = config.getCategories();
        genres = config.getGenres();
        categoryItems = new ArrayList<>();
        for (NavbarItem item : categories) {
            if (item.isShowInNavigationBar()) {
                categoryItems.add(new DrawerItem(1, 4500, item.getName(), true, item));
            }
        }
        genreItems = new ArrayList<>();
        for (CategoryItem item : genres) {
            if (item.isShowInNavbar()) {
                genreItems.add(new DrawerItem(1, 400, item.getName(), true, item));
            }
        }
        menuItemMap = null;
        splashConfig = config;
    }

    public AppConfig getSplashConfig() {
        return splashConfig;
    }

    public void setUpdateForced(boolean updateForced) {
        this.updateForced = updateForced;
    }

    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, new Tracker());
        }
        return trackers.get(trackerId);
    }

    public synchronized DownloadManager getDownloadProvider() {
        if (downloadProvider == null) {
            downloadProvider = new DownloadManager(this);
        }
        return downloadProvider;
    }

    public static List<MovieRef> getMovieInfos() {
        return movieInfos;
    }

    public List<TabData> getHomeItems() {
        return homeItems;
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

    public List<DrawerItem> getCategoryItems() {
        return categoryItems;
    }

    public List<DrawerItem> getGenreItems() {
        return genreItems;
    }

    public Map<DrawerItem, List<DrawerItem>> getMenuItemMap() {
        return menuItemMap;
    }

    public void setMenuItemMap(Map<DrawerItem, List<DrawerItem>> menuItemMap) {
        this.menuItemMap = menuItemMap;
    }
}
