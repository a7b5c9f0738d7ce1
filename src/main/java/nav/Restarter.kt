package nav

import android.content.Context
import android.content.Intent

/**
 * Intents for starting the app afresh (after a process restart).
 */
object Restarter {

    /** The app's launcher intent as a new task, as a cold start opens it. */
    fun intentFor(context: Context): Intent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
