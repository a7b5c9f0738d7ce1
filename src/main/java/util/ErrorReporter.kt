package util

import io.sentry.Sentry

/**
 * Sends faults the app recovers from to the crash reporter, so they are seen without a crash.
 */
object ErrorReporter {

    /** Reports [message] as a non-fatal event. */
    fun report(message: String) {
        Sentry.captureMessage(message)
    }
}
