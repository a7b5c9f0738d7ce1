package com.netease.buff.buyOrder.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.netease.buff.databinding.GoodsItemFullWidthBuyingCompactBinding
import extensions.loadImage

/**
 * A buy order on the goods page: the goods' icon and name, the styles the order asks for, its
 * price and the quantity still wanted, with a main and a light action button (supply, change
 * price, ...) that the row's holder sets up.
 */
class GoodsItemFullWidthBuyingCompactView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val binding: GoodsItemFullWidthBuyingCompactBinding

    init {
        orientation = HORIZONTAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        binding = GoodsItemFullWidthBuyingCompactBinding.inflate(LayoutInflater.from(context), this)
    }

    fun setIcon(url: String?) {
        binding.goodsIcon.loadImage(url)
    }

    fun setName(name: CharSequence) {
        binding.goodsName.text = name
    }

    /** A blank [description] hides the line. */
    fun setDescription(description: CharSequence?) {
        binding.goodsDescription.text = description
        binding.goodsDescription.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun setPrice(price: CharSequence?) {
        binding.goodsPrice.text = price
    }

    /** A blank [text] hides the quantity. */
    fun setStateText(text: CharSequence?) {
        binding.goodsState.text = text
        binding.goodsState.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
