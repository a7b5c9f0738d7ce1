package dialog

import android.content.Context
import android.os.SystemClock
import com.netease.buff.core.BuffActivity

/**
 * Runs an order action after a check: the check passes while the screen is open, and at most
 * once in a given time, so that a double tap does not start the action twice.
 */
object PaymentActions {

    /** A check on [activity] that passes at most once every [intervalSeconds]. */
    fun createCheck(activity: BuffActivity, intervalSeconds: Long): (Context) -> Boolean {
        var lastPassed = 0L
        return {
            val now = SystemClock.elapsedRealtime()
            val passed = !activity.isFinishing && (lastPassed == 0L || now - lastPassed >= intervalSeconds * 1000L)
            if (passed) lastPassed = now
            passed
        }
    }

    /** Runs [action] when [check] passes for [context]. */
    fun runAfterCheck(context: Context, check: (Context) -> Boolean, action: () -> Unit) {
        if (check(context)) action()
    }
}
