// Stand-in for the base of the Crashlytics Answers events, which is not served here: it keeps the
// attributes put on an event.
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final Map<String, Object> attributes = new HashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }
}
