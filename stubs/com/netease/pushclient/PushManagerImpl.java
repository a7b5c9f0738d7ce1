// Stand-in for the push client's settings holder (com.netease.pushclient.PushManagerImpl).
package com.netease.pushclient;

/** Push client settings. */
public final class PushManagerImpl {
    private static int niepushMode;

    private PushManagerImpl() {
    }

    /** Sets how the push client delivers (the app passes 1 by default). */
    public static synchronized void setNiepushMode(int mode) {
        niepushMode = mode;
    }
}
