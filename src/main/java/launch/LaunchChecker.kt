package launch

import android.content.Context
import android.app.Activity

/**
 * Runs a launch only from a live screen of the app: a context that is a finishing or destroyed
 * activity launches nothing.
 */
object LaunchChecker {

    fun checkLaunchedByBuffApp(context: Context, launch: () -> Unit) {
        val activity = context as? Activity
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
            return
        }
        launch()
    }
}
