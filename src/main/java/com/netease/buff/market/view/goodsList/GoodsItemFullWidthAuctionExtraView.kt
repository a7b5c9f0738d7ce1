/*
 * Shows an auction's deposit, starting price and, when there is one, buyout price as title and
 * value pairs in a horizontal row. The layout is inflated into this view once, at construction.
 * bindAuctionInfo fills the rows from resource ids and amounts and formats each amount in the
 * default currency.
 */
package com.netease.buff.market.view.goodsList

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import com.netease.buff.databinding.AuctionExtraBinding
import extensions.appendWithSpan
import util.dpToPx
import extensions.drawable
import util.getString
import extensions.hide
import util.hideRoot
import util.layoutInflater
import extensions.show
import extensions.showRoot
import app.like.formatDefaultCurrency
import resources.DrawableIds
import span.ColorBlockSpan

class GoodsItemFullWidthAuctionExtraView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    private val binding: AuctionExtraBinding

    /**
     * Inflates the layout into this view, makes the row full width and wrapping its content, and
     * applies the auction background.
     */
    init {
        binding = AuctionExtraBinding.inflate(layoutInflater, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = HORIZONTAL
        background = drawable(DrawableIds.auctionExtraBackground)
    }

    /**
     * The deposit title is the icon, a space and the title string, in one span. The starting price
     * is always shown.
     */
    fun bindAuctionInfo(
        @DrawableRes depositIcon: Int,
        @StringRes depositTitleRes: Int, deposit: Double, @StringRes startingPriceTitleRes: Int,
        startingPrice: Double, @StringRes buyoutPriceTitleRes: Int, buyoutPrice: Double?
    ) {
        val res = getResources()
        val iconSize: Int = res.dpToPx(12F)
        val depositTitleView: TextView = binding.deposit.title
        depositTitleView.text = SpannableStringBuilder().apply {
            // The placeholder character carries a ColorBlockSpan built from the deposit icon at 12
            // dp square, so the icon appears before the title.
            appendWithSpan("X", ColorBlockSpan(drawable(depositIcon), iconSize, iconSize))
            appendWithSpan(" ")
            appendWithSpan(getString(depositTitleRes))
        }
        binding.deposit.value.text = deposit.formatDefaultCurrency()
        binding.startingPrice.title.text = getString(startingPriceTitleRes)
        binding.startingPrice.value.text = startingPrice.formatDefaultCurrency()
        // The buyout row and the divider before it are shown only for a positive buyout price. A
        // null or zero price hides both.
        if (buyoutPrice != null && buyoutPrice > 0.0) {
            binding.buyoutPrice.showRoot()
            binding.middleDivider2.show()
            binding.buyoutPrice.title.text = getString(buyoutPriceTitleRes)
            binding.buyoutPrice.value.text = buyoutPrice.formatDefaultCurrency()
        } else {
            binding.middleDivider2.hide()
            binding.buyoutPrice.hideRoot()
        }
    }
}
