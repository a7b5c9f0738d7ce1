// Stand-in for Firebase analytics (com.google.firebase.analytics.FirebaseAnalytics): keeps the user
// id and the events logged in this process and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The analytics client of the app. */
public final class FirebaseAnalytics {
    /** Most events kept; older ones are dropped first. */
    private static final int MAX_EVENTS = 500;
    private static FirebaseAnalytics instance;

    private final List<Bundle> events = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Records an event: its name under "name", its parameters under "params". */
    public synchronized void logEvent(String name, Bundle params) {
        Bundle event = new Bundle();
        event.putString("name", name);
        event.putBundle("params", params == null ? new Bundle() : new Bundle(params));
        if (events.size() == MAX_EVENTS) events.remove(0);
        events.add(event);
    }

    /** Sets the id that later events belong to; null clears it. */
    public synchronized void setUserId(String id) {
        userId = id;
    }
}
