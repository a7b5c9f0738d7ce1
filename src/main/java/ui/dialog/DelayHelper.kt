package ui.dialog

import android.os.SystemClock
import kotlinx.coroutines.delay as coroutineDelay

/**
 * Waits in coroutines: plain pauses ([delay] and its other names) and minimum durations
 * ([Minimum] and its other names) that keep a spinner or a message up long enough to be seen.
 */
object DelayHelper {

    /** The minimum duration when none is given. */
    const val DEFAULT_MINIMUM_MILLIS = 600L

    /** Suspends for [millis]. */
    suspend fun delay(millis: Long) = coroutineDelay(millis)

    suspend fun sleep(millis: Long) = coroutineDelay(millis)

    suspend fun pause(millis: Long) = coroutineDelay(millis)

    suspend fun delayMillis(millis: Long) = coroutineDelay(millis)

    /**
     * A minimum duration counted from creation: [await] returns once [millis] have passed since,
     * at once if they have.
     */
    open class Minimum(private val millis: Long = DEFAULT_MINIMUM_MILLIS) {

        private val start = SystemClock.elapsedRealtime()

        /** The time passed since creation. */
        val elapsed: Long
            get() = SystemClock.elapsedRealtime() - start

        suspend fun await() {
            val left = millis - elapsed
            if (left > 0) {
                coroutineDelay(left)
            }
        }
    }

    /** Same as [Minimum]. */
    class MinDelay(millis: Long = DEFAULT_MINIMUM_MILLIS) : Minimum(millis)

    /** Same as [Minimum]. */
    class Delay(millis: Long = DEFAULT_MINIMUM_MILLIS) : Minimum(millis)

    /** Same as [Minimum]. */
    class Timer(millis: Long = DEFAULT_MINIMUM_MILLIS) : Minimum(millis)

    /** Same as [Minimum]. */
    class MinimumDelay(millis: Long = DEFAULT_MINIMUM_MILLIS) : Minimum(millis)

    /** Same as [Minimum]. */
    class MinimumDuration(millis: Long = DEFAULT_MINIMUM_MILLIS) : Minimum(millis)
}
