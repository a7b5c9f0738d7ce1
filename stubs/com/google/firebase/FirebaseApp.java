// Stand-in for the Firebase platform (com.google.firebase.FirebaseApp): the app that the analytics
// and crash-reporting stand-ins belong to. It only remembers the context it was set up with.
package com.google.firebase;

import android.content.Context;

/** The platform instance of this process. */
public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Sets the platform up once; later calls return the same instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
