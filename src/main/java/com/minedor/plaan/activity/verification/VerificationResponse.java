/*
 * Filled by Gson for the login, token and code-check requests. Only the fields marked with Expose
 * are read, and missing keys leave false, null or 0.
 */
package com.minedor.plaan.activity.verification;

import com.google.gson.annotations.Expose;

/**
 * The server's answer to a login, a code check or a token check.
 */
public class VerificationResponse {
    @Expose
    private boolean valid;
    @Expose
    private String token;
    @Expose
    private boolean mobileVerified;
    @Expose
    private int operator;
    @Expose
    private boolean canLogin;

    public boolean isValid() {
        return valid;
    }

    public String getToken() {
        return token;
    }

    /**
     * VerificationDialog passes this to Session.setVerified and the operator value to
     * setAccountType.
     */
    public boolean getMobileVerified() {
        return mobileVerified;
    }

    public int getOperator() {
        return operator;
    }

    public boolean getCanLogin() {
        return canLogin;
    }
}
