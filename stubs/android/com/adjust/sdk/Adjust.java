// Stand-in for the Adjust SDK, which is not served here: tracked events are dropped.
package com.adjust.sdk;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
    }
}
