package util

import android.util.Log

/**
 * The app's debug log (logcat, under [TAG] unless a tag is given).
 */
object Logger {

    const val TAG = "Buff"

    /** Log levels callers check before building costly messages. */
    enum class Level(val priority: Int) {
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
    }

    /** Whether messages of [level] are written. */
    fun isEnabled(level: Level): Boolean = Log.isLoggable(TAG, level.priority)

    fun isLoggable(level: Level): Boolean = isEnabled(level)

    /** Readies the log for the lines that follow; logcat needs nothing. */
    fun prepare() = Unit

    /** The tag the app's lines are written under. */
    fun tag(): String = TAG

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
