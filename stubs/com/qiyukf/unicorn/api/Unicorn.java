// Stand-in for the customer-service SDK's entry point (com.qiyukf.unicorn.api.Unicorn): keeps the
// options, the image loader, the signed-in service user, the language and the unread count, in
// this process; it reaches no service.
package com.qiyukf.unicorn.api;

import android.content.Context;

import com.qiyukf.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/** The customer-service SDK. */
public final class Unicorn {
    private static Context appContext;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;
    private static String language;
    private static String country;
    private static int unreadCount;
    private static final List<UnreadCountChangeListener> unreadListeners = new ArrayList<>();

    private Unicorn() {
    }

    /** Sets the SDK up; true once it is. */
    public static boolean init(Context context, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        appContext = context.getApplicationContext();
        appKey = key;
        options = ysfOptions;
        imageLoader = loader;
        return true;
    }

    private static boolean isInit() {
        return appContext != null;
    }

    /** The service user now signed in, or null. */
    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Signs the given user in to the service (null signs out, which also clears the unread count)
     * and tells the callback. Before init the callback gets an exception.
     */
    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        if (!isInit()) {
            if (callback != null) callback.onException(new IllegalStateException("Unicorn.init was not called"));
            return;
        }
        userInfo = info;
        if (info == null) setUnreadCount(0);
        if (callback != null) callback.onSuccess(null);
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    private static void setUnreadCount(int count) {
        if (count == unreadCount) return;
        unreadCount = count;
        for (UnreadCountChangeListener l : new ArrayList<>(unreadListeners)) l.onUnreadCountChange(count);
    }

    /** Adds (add = true) or removes a listener of the unread count. */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            if (!unreadListeners.contains(listener)) unreadListeners.add(listener);
        } else {
            unreadListeners.remove(listener);
        }
    }

    /** Sets the language of the service screens. */
    public static void setLocalLanguage(String languageCode, String countryCode) {
        language = languageCode;
        country = countryCode;
    }
}
