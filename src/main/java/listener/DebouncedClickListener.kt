package listener

import android.os.SystemClock
import android.view.View

/**
 * A [View.OnClickListener] that hands a click to [onDebouncedClick] only when the previous
 * accepted click is at least [intervalMs] old, so a double tap runs the action once.
 */
abstract class DebouncedClickListener(private val intervalMs: Long = DEFAULT_INTERVAL_MS) : View.OnClickListener {

    /** When the last accepted click came; null before the first. */
    private var lastClickAt: Long? = null

    final override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickAt
        if (last != null && now - last < intervalMs) return
        lastClickAt = now
        onDebouncedClick(v)
    }

    abstract fun onDebouncedClick(v: View)

    companion object {
        /** Clicks closer together than this count as one. */
        const val DEFAULT_INTERVAL_MS = 500L
    }
}

/** A [DebouncedClickListener]; some screens name it so. */
typealias SafeClickListener = DebouncedClickListener

/** A [DebouncedClickListener]; some screens name it so. */
typealias OnSingleClickListener = DebouncedClickListener

/** A [DebouncedClickListener]; some screens name it so. */
typealias SingleClickListener = DebouncedClickListener
