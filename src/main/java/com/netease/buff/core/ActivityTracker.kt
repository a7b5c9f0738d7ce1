package com.netease.buff.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Knows the app's activities, newest last, for code that must show something on the screen in
 * front (dialogs, prompts). The Application registers it at start.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<WeakReference<Activity>>()

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /** The newest activity that is not finishing, or null. */
    fun currentActivity(): Activity? = peekAliveActivity()

    val topActivity: Activity?
        get() = peekAliveActivity()

    fun currentContext(): Context? = peekAliveActivity()

    fun peekAliveActivity(): Activity? = synchronized(activities) {
        activities.asReversed().firstNotNullOfOrNull { ref -> ref.get()?.takeUnless { it.isFinishing || it.isDestroyed } }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activities) {
            activities.removeAll { it.get() == null || it.get() === activity }
            activities.add(WeakReference(activity))
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // The resumed activity is the one in front: move it to the end.
        onActivityCreated(activity, null)
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activities) {
            activities.removeAll { it.get() == null || it.get() === activity }
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
