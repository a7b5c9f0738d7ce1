/*
 * Exposes an update check that returns a coroutine Job launched for the given activity.
 */
package app.updater

import com.netease.buff.core.BuffActivity
import kotlinx.coroutines.Job
import util.CoroutineLauncher

object Updater {

  fun checkUpdate(
    activity: BuffActivity,
    fetchIfLatest: Boolean = true,
    skipIgnoredVersions: Boolean = true
  ): Job = CoroutineLauncher.launch(activity) {}
}
