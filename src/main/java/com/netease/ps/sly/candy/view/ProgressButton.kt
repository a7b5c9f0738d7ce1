package com.netease.ps.sly.candy.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.netease.buff.R
import drawable.ProgressDrawable

/**
 * A button that turns into a spinner while its action runs. [loading] hides the text, shows the
 * spinner and ignores taps; [success] and [failure] end the action (success keeps the button
 * disabled for a moment, then both come back to the normal state); [reset] comes back at once.
 *
 * Callers name the same steps in several ways; the other names below forward to these four.
 */
open class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    enum class State { NORMAL, LOADING, SUCCESS, FAILED }

    var state: State = State.NORMAL
        private set

    private val spinner = ProgressDrawable(Color.WHITE).also { it.callback = this }
    private var savedTextColors = textColors
    private val resetRunnable = Runnable { reset() }

    init {
        isClickable = true
        isFocusable = true
        // Grey while disabled, as the bargains page's Reject and Accept; its own colour otherwise.
        if (!textColors.isStateful) {
            val grey = ContextCompat.getColor(context, R.color.text_secondary)
            setTextColor(ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(grey, currentTextColor)))
        }
    }

    /** Shows the spinner in place of the text; taps are ignored until the button is reset. */
    fun loading() {
        removeCallbacks(resetRunnable)
        if (state != State.LOADING) {
            savedTextColors = textColors
        }
        state = State.LOADING
        isEnabled = false
        setTextColor(Color.TRANSPARENT)
        spinner.spin()
        invalidate()
    }

    /** The action succeeded: the text comes back, and the button stays disabled for [recoveryMs]. */
    fun success(recoveryMs: Long = DEFAULT_RECOVERY_MS) {
        stopSpinner()
        state = State.SUCCESS
        isEnabled = false
        removeCallbacks(resetRunnable)
        postDelayed(resetRunnable, recoveryMs)
    }

    /** The action failed: the button comes back at once, so the user may try again. */
    fun failure() {
        reset()
        state = State.FAILED
    }

    /** Back to the normal, enabled state. */
    fun reset() {
        removeCallbacks(resetRunnable)
        stopSpinner()
        state = State.NORMAL
        isEnabled = true
    }

    fun setButtonText(text: CharSequence) {
        setText(text)
    }

    /** Gives the button the colour resource [colorRes] as its background. */
    fun setButtonBackgroundStyleColor(colorRes: Int) {
        setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, colorRes))
    }

    fun done() = success()
    fun markDone() = success()
    fun finishSuccess(recoveryMs: Long = DEFAULT_RECOVERY_MS) = success(recoveryMs)

    /**
     * Shows the success state; with [recover] the button comes back to normal after a moment, else
     * it stays done and disabled.
     */
    fun showDone(recover: Boolean) {
        success()
        if (!recover) {
            removeCallbacks(resetRunnable)
        }
    }

    fun showLoading() = loading()
    fun setLoading() = loading()
    fun setDone() = success()
    fun showProgress() = loading()
    fun startLoading() = loading()
    fun startProgress() = loading()

    fun showSuccess() = success()
    fun setSucceeded() = success()
    fun succeed(recoveryMs: Long = DEFAULT_RECOVERY_MS) = success(recoveryMs)
    fun finishLoading(recoveryMs: Long = DEFAULT_RECOVERY_MS) = success(recoveryMs)
    fun completeProgress() = success()

    fun showFailure() = failure()
    fun setFailed() = failure()
    fun fail() = failure()
    fun markFailed() = failure()
    fun finishFailure() = failure()
    fun failLoading() = failure()

    /** Back to normal at once, but clickable again only after [delayMs] (against repeated taps). */
    fun delayEnable(delayMs: Long = DEFAULT_RECOVERY_MS) { reset(); isEnabled = false; postDelayed({ isEnabled = true }, delayMs) }

    fun resetLoading() = reset()

    fun resetProgress() = reset()
    fun revertLoading() = reset()
    open fun revert() = reset()
    fun clearState() = reset()
    fun stopLoading() = reset()
    fun stopProgress() = reset()
    fun hideLoading() = reset()

    private fun stopSpinner() {
        if (state == State.LOADING) {
            setTextColor(savedTextColors)
        }
        spinner.pause()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state == State.LOADING) {
            val size = (minOf(width, height) * 0.6f).toInt()
            val left = (width - size) / 2
            val top = (height - size) / 2
            spinner.setBounds(left, top, left + size, top + size)
            spinner.draw(canvas)
        }
    }

    override fun verifyDrawable(who: android.graphics.drawable.Drawable): Boolean =
        who === spinner || super.verifyDrawable(who)

    override fun onDetachedFromWindow() {
        removeCallbacks(resetRunnable)
        spinner.pause()
        super.onDetachedFromWindow()
    }

    companion object {
        /** How long a succeeded button stays disabled before it comes back. */
        const val DEFAULT_RECOVERY_MS = 1000L
    }
}
