/*
 * Wraps a full-width buying goods row with an optional header line and a countdown text. The
 * header hides itself when blank, and the countdown takes whole seconds. The init block gives the
 * outer view the header background and clears the inner row's own background.
 */
package com.netease.buff.buyOrder.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.databinding.BuyOrderGoodsItemFullWidthWithHeaderBinding
import ui.dialog.HighlightTextFormatter
import res.Drawables
import android.view.View
import utils.resolveDrawable

class BuyOrderGoodsItemFullWidthWithHeaderView @JvmOverloads constructor(context: Context,
                                                                         attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private val binding = BuyOrderGoodsItemFullWidthWithHeaderBinding.inflate(LayoutInflater.from(context), this)

    val assetView: GoodsItemFullWidthBuyingView by lazy { binding.goodsItemFullWidthView }

    /** Shows [header] above the row; none hides the line. */
    fun setHeader(header: CharSequence?) {
        binding.headerText.text = header
        // Null, empty or whitespace-only headers use GONE, so the line takes no space at all.
        binding.headerText.visibility = if (header.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Sets [drawable] as the background of [this] view; null clears it. */
    private fun View.applyBackground(drawable: android.graphics.drawable.Drawable?) {
        background = drawable
    }

    fun setCountdown(seconds: Long) {
        // Seconds are turned into milliseconds for the formatter, so 90 becomes 90000.
        binding.countdownText.text = HighlightTextFormatter.formatCountdown(seconds * 1000)
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        applyBackground(resolveDrawable(Drawables.headerBackground))
        // Clearing the inner row's background leaves only the outer header background drawn behind
        // it.
        assetView.background = null
        assetView.applyBackground(null)
    }
}
