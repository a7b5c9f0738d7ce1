/*
 * Shows a centered header with a selling or lease page's item count and total value, formatted by
 * shelf type. bindSellingPage stores the count and the total parsed as a Long, then picks a
 * formatter. Both sell shelf types pass that Long to formatSellingValue. LEASE instead parses the
 * raw total string as a Double, so a fractional amount reaches formatLeaseValue.
 */
package com.netease.buff.market.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.netease.buff.market.network.response.SellingOrdersResponse
import router.ShelfRouter.Type as ShelfType
import price.PriceFormatter
import com.netease.buff.R.color
import com.netease.buff.R.string
import util.applyDefaults
import extensions.getColorCompat
import app.util.parseDouble
import util.parseLong
import util.resetState

class SellingTotalValueHeaderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attributeSet, defStyleAttr) {

    private var totalCount: Int = 0

    /**
     * Read only by the sell shelf types; LEASE formats from the raw string instead.
     */
    private var totalValue: Long = 0L

    init {
        applyDefaults()
        gravity = Gravity.CENTER
        setTextColor(getColorCompat(color.header_text))
        textSize = 11f
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun bindSellingPage(page: SellingOrdersResponse.Page, shelfType: ShelfType) {
        resetState()
        this.totalCount = page.totalCount
        this.totalValue = page.totalValue.parseLong()
        val formattedStr = when(shelfType){
            ShelfType.SELL -> PriceFormatter.formatSellingValue(totalValue)
            ShelfType.SELL_BACKPACK -> PriceFormatter.formatSellingValue(totalValue)
            // A total that does not parse as a Double is shown as 0.0.
            ShelfType.LEASE ->  PriceFormatter.formatLeaseValue(page.totalValue.parseDouble(0.0))
        }
        this.text = resources.getString(string.total_count_and_value, totalCount, formattedStr)
        // Requests a redraw once the text has been replaced.
        invalidate()
    }
}
