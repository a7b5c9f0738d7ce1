// Stand-in for the push client's manager (com.netease.pushclient.PushManager): gives this
// installation a device id, kept in the app's preferences, and records whether the push service
// was started; it reaches no push service.
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The push client. */
public final class PushManager {

    /** Told how init ended. */
    public interface PushManagerCallback {
        void onInitFailed(String reason);

        void onInitSuccess();
    }

    private static String devId;
    private static boolean serviceStarted;

    private PushManager() {
    }

    /** Loads this installation's device id, making one on first use, and tells the callback. */
    public static void init(Context context, PushManagerCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        String id = prefs.getString("dev_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("dev_id", id).apply();
        }
        synchronized (PushManager.class) {
            devId = id;
        }
        if (callback != null) callback.onInitSuccess();
    }

    /** This installation's device id; null before init. */
    public static synchronized String getDevId() {
        return devId;
    }

    /** Starts the push service; nothing before init. */
    public static synchronized void startService() {
        if (devId != null) serviceStarted = true;
    }

    /** The stand-in asks for no permissions, so no result is its own. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
