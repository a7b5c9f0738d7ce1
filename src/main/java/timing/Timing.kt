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

    /**
     * A value that counts as set for [lifeMillis] after [set]; [get] gives null once it is older.
     */
    class ExpiringValue<T>(private val lifeMillis: Long) {

        private var value: T? = null
        private var setAt = 0L

        fun set(value: T) {
            this.value = value
            setAt = SystemClock.elapsedRealtime()
        }

        fun get(): T? = value?.takeIf { SystemClock.elapsedRealtime() - setAt < lifeMillis }
    }

    /**
     * Lets an action run at most once every [intervalMillis]: [execute] runs it the first time and
     * again only when that much time has passed since it last ran.
     */
    class Throttle(private val intervalMillis: Long) {

        private var lastRun: Long? = null

        fun execute(action: () -> Unit) {
            val now = SystemClock.elapsedRealtime()
            val last = lastRun
            if (last != null && now - last < intervalMillis) {
                return
            }
            lastRun = now
            action()
        }
    }
}
