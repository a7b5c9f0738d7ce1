package com.netease.buff.listing.creation.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.netease.buff.market.model.sell.SellGroupDataUnlockStyle
import extensions.show

/** The extra line of a selling row: the group's notice, then how its locked items unlock, in the style's colour. */
class SellingItemExtraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val defaultTextColors = textColors

    fun setExtra(appId: String?, notice: String?, extra: SellGroupDataUnlockStyle?) {
        text = listOfNotNull(notice, extra?.text).filter { it.isNotBlank() }.joinToString("\n")
        val color = extra?.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        if (color != null) setTextColor(color) else setTextColor(defaultTextColors)
        show()
    }
}
