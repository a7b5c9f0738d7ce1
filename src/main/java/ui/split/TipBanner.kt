/*
 * Expands and collapses a tip banner with a combined height and fade animation. showTip chooses
 * show or hide from the text. animateVisibility skips requests that already match the current
 * height, and otherwise cancels the running AnimatorSet before starting a new one. Its end
 * listener sets tipContainer's visibility. release drops the click callback and cancels the
 * current animation.
 */
package ui.split

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import com.netease.buff.databinding.TipBannerBinding
import util.dpToPx
import extensions.setDebouncedClick

internal class TipBanner(
    private val binding: TipBannerBinding,
    var onClick: (() -> Unit)?
) {

    /**
     * Expanded height, computed lazily from the root's resources on first use.
     */
    private val minHeight by lazy {
        binding.root.resources.dpToPx(40 + 10)
    }

    /**
     * Collapsed height. Nothing in this class changes it, so collapsing animates to 0.
     */
    private var baseHeight = 0

    private var animatorSet: AnimatorSet? = null

    init {
        // The lambda reads onClick at tap time, so release stops later taps from reaching the
        // caller.
        binding.tipAction?.setDebouncedClick {
            onClick?.invoke()
        }
    }

    fun showTip(tip: String?) {
        // Hiding leaves the old text in tipText.
        if (tip.isNullOrEmpty()) {
            hide()
        } else {
            binding.tipText?.text = tip
            show()
        }
    }

    private companion object {

        const val DURATION_ANIMATION = 300L

        /**
         * Shorter than the height animation, so the fade finishes 50 ms before the height settles.
         */
        const val DURATION_ALPHA_ANIMATION = 250L
    }


    private fun createAlphaAnimator(view: View, duration: Long, from: Float, to: Float): ObjectAnimator {
        return ObjectAnimator().apply {
            target = view
            setValues(
                PropertyValuesHolder.ofFloat(View.ALPHA, from, to)
            )
            setDuration(duration)
        }
    }

    private fun createHeightAnimator(view: View, duration: Long, from: Int, to: Int): ValueAnimator {
        return ValueAnimator.ofInt(from, to).apply {
            setDuration(duration)
            addUpdateListener {
                onHeightAnimationUpdate(view, it)
            }
        }
    }

    private fun onHeightAnimationUpdate(view: View, animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        view.setViewHeight(value)
    }

    private fun View.setViewHeight(value: Int) {
        if (height == value) {
            return
        }
        val params = layoutParams
        if (params != null) {
            params.height = value
            requestLayout()
        }
    }

    private fun show() {
        binding.root.animateVisibility(true)
    }

    private fun hide() {
        binding.root.animateVisibility(false)
    }

    private fun View.animateVisibility(show: Boolean) {
        // Already expanded, nothing to show
        if ((layoutParams?.height ?: 0) >= minHeight && show) {
            return
        }
        // Already collapsed, nothing to hide
        if (!show && (layoutParams?.height ?: -1) in 0..baseHeight && animatorSet?.isRunning != true) {
            return
        }
        // Cancelling also fires the old set's end listener, which applies that set's visibility
        // before the new set starts.
        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            if (show) {
                playTogether(
                    createHeightAnimator(this@animateVisibility, DURATION_ANIMATION, baseHeight, minHeight),
                    createAlphaAnimator(this@animateVisibility, DURATION_ALPHA_ANIMATION, 0f, 1f)
                )
            } else {
                playTogether(
                    createHeightAnimator(this@animateVisibility, DURATION_ANIMATION, minHeight, baseHeight),
                    createAlphaAnimator(this@animateVisibility, DURATION_ALPHA_ANIMATION, 1f, 0f)
                )
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Runs both on normal end and on cancel, so visibility follows the direction
                    // of whichever set just stopped.
                    binding.tipContainer.visibility = if (show) View.VISIBLE else View.GONE
                }

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })
            start()
        }

    }

    fun release() {
        onClick = null
        animatorSet?.cancel()
        animatorSet = null
    }
}
