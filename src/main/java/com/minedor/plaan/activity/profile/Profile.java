/*
 * Gson model of the profile. Each field is marked @Expose without @SerializedName, so the JSON
 * keys are the field names, and the class has no setters.
 */
package com.minedor.plaan.activity.profile;

import com.google.gson.annotations.Expose;

/**
 * The user's profile from getprofilehandler.ashx; credit is in rials.
 */
public class Profile {
    @Expose
    private String phoneNumber;
    /**
     * Stored as a whole number; ProfileActivity divides it by 10 for display.
     */
    @Expose
    private int credit;
    @Expose
    private String name;
    @Expose
    private String email;
    @Expose
    private String image;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getCredit() {
        return credit;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }
}
