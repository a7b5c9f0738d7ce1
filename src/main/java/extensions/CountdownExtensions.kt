package extensions

import android.view.View

/** Whether this view is on screen: it and all its ancestors are visible and it is attached. */
fun View.isShowing(): Boolean = isShown

/** Runs [runnable] once [delayMillis] have passed; a run of it still pending is dropped first. */
fun View.postAfter(runnable: Runnable, delayMillis: Long) {
    removeCallbacks(runnable)
    postDelayed(runnable, delayMillis)
}

/**
 * The [remainingMillis] of a countdown as it is shown: rounded up to whole seconds, so the
 * countdown reads 0:00:01 until the time is really over.
 */
fun toCountdownTime(remainingMillis: Long): Long = (maxOf(remainingMillis, 0L) + 999) / 1000 * 1000

/**
 * Runs [runnable] at the next tick of a countdown with [timeLeftSeconds] left: in a second, or
 * when the time ends if that is sooner; a run of it still pending is dropped first.
 */
fun View.postTick(runnable: Runnable, timeLeftSeconds: Long) {
    removeCallbacks(runnable)
    postDelayed(runnable, minOf(maxOf(timeLeftSeconds, 0L), 1L) * 1000)
}

/** What is left of [deadline] (ms; 0 or less once it has passed). */
fun remainingTime(deadline: com.netease.buff.market.model.BillOrder.Deadline): Long = deadline.remainingMillis()

/** Runs [runnable] when [deadline] comes; a run of it still pending is dropped first, and nothing runs once it has passed. */
fun View.scheduleAt(runnable: Runnable, deadline: com.netease.buff.market.model.BillOrder.Deadline) {
    removeCallbacks(runnable)
    val left = deadline.remainingMillis()
    if (left > 0L) postDelayed(runnable, left)
}
