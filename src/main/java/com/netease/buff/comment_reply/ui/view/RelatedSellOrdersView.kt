package com.netease.buff.comment_reply.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.market.model.SellOrder

/**
 * The sell orders attached to a comment being written, one line per order with its goods name;
 * gone while none is attached.
 */
class RelatedSellOrdersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        visibility = GONE
    }

    fun render(orders: List<SellOrder>) {
        removeAllViews()
        orders.forEach { order ->
            addView(TextView(context).apply { text = order.goods?.name ?: order.id })
        }
        visibility = if (orders.isEmpty()) GONE else VISIBLE
    }
}
