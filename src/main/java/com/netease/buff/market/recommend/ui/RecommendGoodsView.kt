/*
 * Renders one recommended goods as a vertical column: a 72dp square icon, a name cut to three
 * lines with an ellipsis, and the lowest price. The child views are built once in init, and render
 * only rewrites their content, so one view can be reused for many items.
 */
package com.netease.buff.market.recommend.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.market.recommend.model.RecommendGoodsItem
import extensions.dp
import extensions.loadImage

/**
 * One recommended goods in a list: its icon, name and lowest price ([render]).
 */
class RecommendGoodsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val nameView = TextView(context).apply { maxLines = 3; ellipsize = android.text.TextUtils.TruncateAt.END }
    private val priceView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = resources.dp(8)
        setPadding(padding, padding, padding, padding)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val size = resources.dp(72)
        addView(iconView, LayoutParams(size, size))
        addView(nameView)
        addView(priceView)
    }

    /** Shows the goods of [item]; an entry without goods shows nothing. */
    fun render(item: RecommendGoodsItem) {
        val goods = item.goods
        // When the entry has no goods, both the icon url and the game are passed as null.
        iconView.loadImage(goods?.iconUrl, goods?.game)
        nameView.text = goods?.name.orEmpty()
        // Null goods or a missing price gives empty text, so a reused view keeps no old value.
        priceView.text = goods?.sellMinPrice?.formatCurrencyFromDefaultString().orEmpty()
    }
}
