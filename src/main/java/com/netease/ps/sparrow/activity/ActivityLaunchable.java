package com.netease.ps.sparrow.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Something that can start activities: an activity, a fragment or a web view host. Routers take one
 * of these instead of an Activity, so a fragment's start still returns its result to the fragment.
 */
public interface ActivityLaunchable {

    /**
     * The context that intents are built with.
     */
    Context getLaunchableContext();

    /**
     * Starts the activity of {@code intent}; a null {@code requestCode} means no result is expected.
     */
    void startLaunchableActivity(Intent intent, Integer requestCode);
}
