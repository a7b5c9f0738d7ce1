package com.netease.buff.buyOrder.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.databinding.GoodsItemFullWidthBuyingBinding
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.loadImage

/**
 * A buy order across the full width of a list: the goods' icon, name, tags, a description (price
 * lines) and the styles the order asks for on the left; the quantity and two action buttons on the
 * right.
 */
class GoodsItemFullWidthBuyingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val binding: GoodsItemFullWidthBuyingBinding

    init {
        orientation = HORIZONTAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        binding = GoodsItemFullWidthBuyingBinding.inflate(LayoutInflater.from(context), this)
    }

    /** The main action button. */
    val actionButton: ProgressButton get() = binding.action

    /** The secondary action button, drawn lighter, under the main one. */
    val actionLightButton: ProgressButton get() = binding.actionLight

    /** The name line. */
    val nameView: TextView get() = binding.goodsName

    /** Shows the main action button with [text]; a tap runs [onClick]. */
    fun setAction(text: CharSequence, onClick: () -> Unit) = GoodsItemFullWidthView.setupActionButton(actionButton, text, onClick)

    /** Shows the secondary button; its text and action are set by the caller. */
    fun prepareLightButton() {
        actionLightButton.visibility = View.VISIBLE
    }

    /** Loads the goods icon from [url] (a goods of the game [appId]). */
    fun setIcon(url: String?, appId: String) {
        binding.goodsIcon.loadImage(url)
    }

    /** Shows the names of [tags] (and of [subTags]) under the name; none hides the line. */
    fun setTags(appId: String, tags: Map<String, GoodsTag>?, subTags: Map<String, GoodsTag>?) {
        val names = listOfNotNull(tags, subTags).flatMap { it.values }.map { it.displayName }.joinToString(" ")
        binding.goodsTags.text = names
        binding.goodsTags.visibility = if (names.isBlank()) View.GONE else View.VISIBLE
    }

    fun setName(name: CharSequence) {
        binding.goodsName.text = name
    }

    /** Shows [description] [padding] pixels under the name; a blank one hides it. */
    fun setDescription(description: CharSequence?, padding: Int = 0) {
        binding.goodsDescription.text = description
        binding.goodsDescription.setPadding(0, padding, 0, 0)
        binding.goodsDescription.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Shows the quantity [text] on at most [lines] lines, in [anchorView] (the quantity's container). */
    fun setCount(text: CharSequence, lines: Int = 1, anchorView: View = binding.quantityContainer) {
        binding.quantity.maxLines = lines
        binding.quantity.text = text
        anchorView.visibility = View.VISIBLE
    }

    /** Shows the styles the buy order asks for; none hides them. */
    fun setSpecificTags(tags: List<BuyOrder.SpecificTag>) {
        val maxWidth = (binding.goodsInfo.width.takeIf { it > 0 } ?: (resources.displayMetrics.widthPixels / 2))
        BuyOrderGoodsItemFullWidthSpecificStylesView.bindSpecificTags(binding.specificStyles, tags, maxWidth)
    }
}
