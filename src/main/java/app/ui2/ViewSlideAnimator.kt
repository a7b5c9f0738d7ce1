/*
 * Hides and shows views by sliding them along the Y axis by their own height. hideWithSlide slides
 * the view out and sets its final visibility in an end listener. showWithSlide makes the view
 * visible; if it was not already visible, it waits for the next pre-draw so the height is known,
 * then places the view off by that height and animates back to zero. Both first cancel any running
 * animation, so a new call replaces an earlier one.
 */
package app.ui2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.view.View
import android.view.ViewTreeObserver
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

object ViewSlideAnimator {

    fun hideWithSlide(
        view: View,
        visibility: Int = View.INVISIBLE,
        duration: Long = 250L,
        onFinishes: () -> Unit = NoOpAction,
        reverse: Boolean = false,
        interpolator: TimeInterpolator = FastOutLinearInInterpolator()
    ) {
        view.animate().cancel()

        // A view that is not visible is left as is, and onFinishes is not called.
        if (view.visibility != View.VISIBLE) {
            return
        }

        // A view with no size cannot slide by its height, so its visibility is set at once, again
        // without calling onFinishes.
        if (view.width == 0 || view.height == 0) {
            return view.setVisibility(visibility)
        }

        // With reverse, the view slides upward (negative translation) instead of down.
        val slideMultiplier = if (reverse) -1 else 1

        view.animate()
            .translationY(view.height.toFloat() * slideMultiplier)
            .setListener(HideEndListener(view, visibility, onFinishes))
            .setInterpolator(interpolator)
            .setDuration(duration)
            .start()
    }

    private class HideEndListener(
        private val view: View,
        private val visibility: Int,
        private val onFinishes: () -> Unit
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = visibility
            onFinishes.invoke()
        }
    }

    fun showWithSlide(
        view: View,
        duration: Long = 250L,
        onFinishes: () -> Unit = EmptyCallback,
        reverse: Boolean = false,
        interpolator: TimeInterpolator = LinearOutSlowInInterpolator()
    ) {
        val callbackEndListener = CallbackEndListener(onFinishes)
        view.animate().cancel()

        // An already visible view animates from its current translation back to zero without being
        // moved off first.
        if (view.visibility == View.VISIBLE) {
            view.animate()
                .translationY(0f)
                .setListener(callbackEndListener)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .start()
        } else {
            // The view may not be laid out yet, so the off-screen start position is set in
            // onPreDraw, once layout has given it a height.
            view.visibility = View.VISIBLE
            view.viewTreeObserver.apply {
                addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        view.viewTreeObserver
                        // The observer captured by apply may have died, for example after a window
                        // change; then the listener is removed from the view's current observer.
                        if (isAlive) removeOnPreDrawListener(this) else view.viewTreeObserver.removeOnPreDrawListener(this)

                        val slideMultiplier = if (reverse) -1 else 1
                        view.apply {
                            translationY = view.height.toFloat() * slideMultiplier
                            animate()
                                .translationY(0f)
                                .setListener(callbackEndListener)
                                .setInterpolator(interpolator)
                                .setDuration(duration)
                                .start()
                        }

                        // Returning false skips this frame's draw, so the view is never drawn for
                        // one frame at its unshifted position.
                        return false
                    }
                })
            }
        }
    }

    private class CallbackEndListener(private val onFinishes: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onFinishes.invoke()
        }
    }

    private object EmptyCallback : () -> Unit {
        override fun invoke() {}
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() {}
    }
}
