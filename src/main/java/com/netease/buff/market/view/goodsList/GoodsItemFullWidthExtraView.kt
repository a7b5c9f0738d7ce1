package com.netease.buff.market.view.goodsList

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.netease.buff.market.model.sell.SellGroupDataUnlockStyle

/** The extra line under a goods row: its group's notice and how its locked items unlock. */
class GoodsItemFullWidthExtraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private val defaultTextColors = textColors

    /** Shows [notice] and [extra]'s text (in its colour, when it gives one) for a goods of [appId]. */
    fun bind(appId: String, notice: String?, extra: SellGroupDataUnlockStyle?) {
        text = listOfNotNull(notice, extra?.text).joinToString("\n")
        extra?.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let { setTextColor(it) } ?: setTextColor(defaultTextColors)
        visibility = VISIBLE
    }
}
