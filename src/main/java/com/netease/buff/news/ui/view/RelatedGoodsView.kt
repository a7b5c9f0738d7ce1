package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import app.discovery.DiscoveryRelatedGoods
import extensions.loadImage
import util.dpToPx

/** The row of goods icons under a post or news snippet; hidden when there are no goods. */
class RelatedGoodsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    /** Shows one icon per goods, each loaded for its game's app id. */
    fun bind(goods: List<DiscoveryRelatedGoods>) {
        removeAllViews()
        visibility = if (goods.isEmpty()) GONE else VISIBLE
        val size = resources.dpToPx(32)
        goods.forEach { item ->
            val icon = ImageView(context)
            addView(icon, LayoutParams(size, size))
            icon.loadImage(item.iconUrl, appId = item.appId)
        }
    }

    /** Same as [bind]. */
    fun setGoods(goods: List<DiscoveryRelatedGoods>) = bind(goods)

    /** Same as [bind]. */
    fun bindGoods(goods: List<DiscoveryRelatedGoods>) = bind(goods)
}
