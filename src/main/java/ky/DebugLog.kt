package ky

import util.Logger

/**
 * Debug-only log lines, written through [Logger] when its debug level is on.
 */
object DebugLog {

    fun log(message: String) {
        if (Logger.isEnabled(Logger.Level.DEBUG)) {
            Logger.debug(message)
        }
    }

    /** Builds the message only when it will be written. */
    fun debug(message: () -> String) {
        if (Logger.isEnabled(Logger.Level.DEBUG)) {
            Logger.debug(message())
        }
    }
}
