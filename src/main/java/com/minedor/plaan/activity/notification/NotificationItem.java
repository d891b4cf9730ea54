/*
 * Notification record filled either by Gson from the list API or from the string extras of a
 * Bundle. Only fields marked with Expose take part when Gson is set to exclude the others. The
 * Bundle constructor reads type first: type 10000 carries only the URL-encoded app settings JSON,
 * and any other type fills id, message, date, content and direct, with type 7 also decoding
 * promote choices JSON.
 */
package com.minedor.plaan.activity.notification;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.movieinfo.ImageInfo;
import com.minedor.plaan.service.notification.promote.PromoteChoices;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Serializable, so the nested ImageInfo, PromoteChoices and AppSettingsNotification objects must
 * also be serializable for the item to be written.
 */
public class NotificationItem implements Serializable{

    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("dateTime")
    private long dateTime;
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("direct")
    private boolean direct;
    @Expose
    @SerializedName("imageInfo")
    private ImageInfo image;
    @Expose
    @SerializedName("promoteContent")
    private PromoteChoices promoteContent;
    @Expose
    @SerializedName("appSettingsNotification")
    private AppSettingsNotification appSettingsNotification;





    public AppSettingsNotification getAppSettingsNotification() {
        return appSettingsNotification;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean isDirect() {
        return direct;
    }

    public PromoteChoices getPromoteContent() {
        return promoteContent;
    }

    /**
     * Settings payload carried only by type 10000 items; checkVersion is a boxed Boolean, so it is
     * null when the JSON omits it.
     */
    public class AppSettingsNotification {
        @Expose
        @SerializedName("baseUrl")
        private String baseUrl;
        @Expose
        @SerializedName("checkVersion")
        private Boolean checkVersion;

        public String getBaseUrl() {
            return baseUrl;
        }

        public Boolean getCheckVersion() {
            return checkVersion;
        }
    }

    /**
     * Every value arrives as a string; URL-encoded text is decoded as UTF-8 before use.
     */
    public NotificationItem(Bundle extras) throws UnsupportedEncodingException {

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // A missing or non-numeric type makes parseInt throw, so no item is built.
        this.type=Integer.parseInt(extras.getString("type"));
        // For this type id, message, content and dateTime keep their defaults of 0, null or false.
        if (this.type == 10000) {
            this.appSettingsNotification = gson.fromJson(URLDecoder.decode(extras.getString("appSettingsNotification"), "UTF-8"), AppSettingsNotification.class);
            return;
        }
        // Missing id or dateTime extras make the parse calls throw, and a missing message or
        // content makes URLDecoder.decode fail.
        this.id = Long.parseLong(extras.getString("id"));
        this.message=URLDecoder.decode(extras.getString("message"),"UTF-8");
        this.dateTime=Long.parseLong(extras.getString("dateTime"));
        this.content=URLDecoder.decode(extras.getString("content"), "UTF-8");

        // Gives false when the extra is missing or is anything other than "true", ignoring case.
        this.direct = Boolean.parseBoolean(extras.getString("direct"));


        if (this.type == 7) {
           this.promoteContent= gson.fromJson(URLDecoder.decode(extras.getString("promoteContent"), "UTF-8"), PromoteChoices.class);

        }


    }

}
