package jw

import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A screen (activity or fragment) that can start other screens and run work in its own scope.
 */
interface LaunchableHost {

    /** What starts screens from here; null once the screen is gone. */
    fun launchable(): ActivityLaunchable?

    /** Runs [block] in the screen's scope, cancelled when the screen goes. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job
}
