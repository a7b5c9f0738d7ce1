package com.netease.buff.userCenter.pay.view

import android.content.Context
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.netease.buff.R
import splitpay.SplitPayMode

/**
 * The status line of the split-pay page: while the pay order of a part waits for its payment, the
 * time left to pay it, counted down to the second.
 */
class SplitPayStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var tick: Runnable? = null

    /** Shows nothing until a part's pay order is created ([buyType] is what the page pays). */
    fun setup(buyType: SplitPayMode) {
        stop()
        tag = buyType
        visibility = GONE
    }

    /** Counts down the [timeout] ms (null: [DEFAULT_TIMEOUT_MS]) left to pay the pay order [id]; [onEnd] runs when it ran out. */
    fun startCountdown(id: String, timeout: Long?, onEnd: () -> Unit) {
        stop()
        val end = SystemClock.elapsedRealtime() + (timeout ?: DEFAULT_TIMEOUT_MS)
        visibility = VISIBLE
        val next = object : Runnable {
            override fun run() {
                val left = end - SystemClock.elapsedRealtime()
                if (left <= 0) {
                    tick = null
                    visibility = GONE
                    onEnd()
                    return
                }
                text = context.getString(R.string.splitPay_status_countdown, id, DateUtils.formatElapsedTime((left + 999) / 1000))
                postDelayed(this, 1000L)
            }
        }
        tick = next
        next.run()
    }

    private fun stop() {
        tick?.let { removeCallbacks(it) }
        tick = null
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    companion object {
        /** How long a part's pay order waits for its payment when the flow names no time. */
        const val DEFAULT_TIMEOUT_MS = 15 * 60 * 1000L
    }
}
