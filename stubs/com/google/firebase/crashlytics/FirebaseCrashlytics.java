// Stand-in for Firebase crash reporting (com.google.firebase.crashlytics.FirebaseCrashlytics): keeps
// whether collection is on and the user id that reports would carry; sends nothing anywhere.
package com.google.firebase.crashlytics;

/** The crash-reporting client of the app. */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Sets the id that later reports belong to. */
    public synchronized void setUserId(String id) {
        userId = id;
    }
}
