package timing

import android.os.SystemClock

/**
 * Timing helpers.
 */
object Timing {

    /**
     * A minimum duration, counted from creation: [await] returns once [millis] have passed, so a
     * spinner stays up long enough to be seen even when the work was quick.
     */
    class Delay(private val millis: Long = DEFAULT_MILLIS) {

        private val start = SystemClock.elapsedRealtime()

        /** Suspends for what is left of the duration; returns at once when it has passed. */
        suspend fun await() {
            val left = start + millis - SystemClock.elapsedRealtime()
            if (left > 0) {
                kotlinx.coroutines.delay(left)
            }
        }

        companion object {
            /** The duration when none is given. */
            const val DEFAULT_MILLIS = 300L
        }
    }
}
