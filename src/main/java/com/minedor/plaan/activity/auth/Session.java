/*
 * Keeps the session fields in memory in one shared instance and mirrors them in the private
 * "session" preferences. load fills the fields from storage, while the setters change memory only.
 * login writes every field at once, so values from the setters persist only after a login call.
 * clear empties both memory and storage.
 */
package com.minedor.plaan.activity.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user: token, phone, verification and operator; login and clear keep it across starts.
 */
public class Session {
    private static final String PREFS = "session";
    /**
     * Created on the first getInstance call. Its fields stay blank until load runs.
     */
    private static Session instance;
    private String token;
    private String phoneNumber;
    private boolean verified;
    private int accountType;
    private boolean loggedIn;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        phoneNumber = prefs.getString("phone", null);
        verified = prefs.getBoolean("verified", false);
        accountType = prefs.getInt("account_type", 0);
        loggedIn = prefs.getBoolean("logged_in", false);
    }

    /**
     * The given flag is stored along with all other fields. apply updates the in-memory
     * preferences at once and writes them to disk in the background.
     */
    public void login(Context context, boolean loggedIn) {
        this.loggedIn = loggedIn;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putString("phone", phoneNumber)
                .putBoolean("verified", verified)
                .putInt("account_type", accountType)
                .putBoolean("logged_in", loggedIn)
                .apply();
    }

    public void clear(Context context) {
        token = null;
        phoneNumber = null;
        verified = false;
        // With account type 0, neither isAccountTypeOne nor isAccountTypeTwo is true. The same 0
        // is what load gives when nothing is stored.
        accountType = 0;
        loggedIn = false;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * An empty token counts as no token, the same as null.
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * 1 is MCI, 2 is MTN Irancell.
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isAccountTypeOne() {
        return accountType == 1;
    }

    public boolean isAccountTypeTwo() {
        return accountType == 2;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Changes memory only; login is what stores the flag.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
