package drawable

import android.os.SystemClock

/**
 * The spinner of the app's loading view: a [ProgressDrawable] that appears only after a delay, so
 * a quick load shows no spinner at all, and that fades out when the load ends.
 */
class LoadingSpinnerDrawable(color: Int) : ProgressDrawable(color) {

    private val showRunnable = Runnable {
        alpha = 255
        spin()
    }

    /** Starts spinning, invisible until [delay] ms have passed. */
    fun start(delay: Long) {
        unscheduleSelf(showRunnable)
        if (delay <= 0) {
            showRunnable.run()
        } else {
            alpha = 0
            scheduleSelf(showRunnable, SystemClock.uptimeMillis() + delay)
        }
    }

    /** Stops and hides the spinner. */
    fun fadeOut() {
        stop()
        alpha = 0
    }

    /** Stops spinning where it is. */
    fun stop() {
        unscheduleSelf(showRunnable)
        pause()
    }

    /** Shows the failed state. */
    fun showFailed() {
        unscheduleSelf(showRunnable)
        alpha = 255
        showError()
    }
}
