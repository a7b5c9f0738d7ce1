package report

import io.sentry.Sentry

/**
 * A fault the app recovered from, sent to the crash reporter so it is seen without a crash.
 */
class ErrorReport(private val error: Throwable) {

    fun send() {
        Sentry.captureException(error)
    }

    fun report() = send()
}
