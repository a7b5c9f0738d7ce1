package app.pay

import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The screen a pay or trade flow runs on. The flow outlives single callbacks, so it reaches the
 * screen only through this host: [launch] runs a step on the screen's main thread while it is
 * alive, [finish] closes it.
 */
interface ActivityHost {
    fun launch(block: suspend (ActivityLaunchable) -> Unit)

    fun finish()
}
