// Stand-in for Crashlytics Answers, which is not served here: events are accepted and dropped.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }
}
