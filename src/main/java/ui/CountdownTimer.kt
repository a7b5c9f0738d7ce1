package ui

import android.os.CountDownTimer

/** Countdowns that tick once a second on the main thread. */
object CountdownTimer {

    private const val TICK_MILLIS = 1000L

    /**
     * A countdown that tells its subclass each tick ([onTick] with the milliseconds left) and when
     * it ran out ([onFinish]). Starting it again restarts it; the countdown it replaces is stopped
     * ([onStop]).
     */
    abstract class Listener {

        private var timer: CountDownTimer? = null

        private var finished = false

        abstract fun onTick(remaining: Long)

        abstract fun onFinish()

        abstract fun onStop()

        /** Counts down [durationMillis] from now. */
        fun start(durationMillis: Long) {
            timer?.let {
                it.cancel()
                if (!finished) onStop()
            }
            finished = false
            timer = object : CountDownTimer(durationMillis, TICK_MILLIS) {
                override fun onTick(millisUntilFinished: Long) = this@Listener.onTick(millisUntilFinished)

                override fun onFinish() {
                    finished = true
                    this@Listener.onFinish()
                }
            }.start()
        }

        /** Whether the last countdown ran out. */
        fun isFinished(): Boolean = finished
    }
}
