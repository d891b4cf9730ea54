// Stand-in for the Google Analytics tracker, which is not served here: it sends nothing and only
// keeps the current screen name.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The real Tracker merges its set fields, such as the screen name, into each hit it sends.
     */
    public void send(Map<String, String> hit) {
    }
}
