package app.ui2

import android.animation.ValueAnimator

/** Animations driven by a callback that gets the progress, from 0 to 1, of each frame. */
object ViewAnimator {

    /** Starts an animation of [duration] ms that calls [onUpdate] with the progress of each frame. */
    fun animateFloat(onUpdate: (Float) -> Unit, duration: Long): ValueAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            addUpdateListener { onUpdate(it.animatedValue as Float) }
            start()
        }

    /** Same as [animateFloat]. */
    fun animate(onUpdate: (Float) -> Unit, duration: Long): ValueAnimator = animateFloat(onUpdate, duration)
}
