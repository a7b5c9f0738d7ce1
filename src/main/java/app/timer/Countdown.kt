package app.timer

import android.os.CountDownTimer

/**
 * A restartable countdown that ticks once a second on the main thread: [onTick] with the
 * milliseconds left, [onFinish] when it ran out.
 */
abstract class Countdown {

    private var timer: CountDownTimer? = null

    /** Whether a countdown is going on. */
    var isRunning: Boolean = false
        private set

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    /** Counts down [durationMillis] from now. */
    fun start(durationMillis: Long) {
        timer?.cancel()
        isRunning = true
        timer = object : CountDownTimer(durationMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) = this@Countdown.onTick(millisUntilFinished)

            override fun onFinish() {
                isRunning = false
                this@Countdown.onFinish()
            }
        }.start()
    }

    /** Stops the countdown without [onFinish]. */
    fun cancel() {
        timer?.cancel()
        timer = null
        isRunning = false
    }
}
