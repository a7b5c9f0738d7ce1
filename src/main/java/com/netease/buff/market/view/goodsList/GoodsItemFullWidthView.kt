package com.netease.buff.market.view.goodsList

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.databinding.GoodsItemFullWidthBinding
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.loadImage
import extensions.toLaunchable
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsDetailItem
import origin.OriginPage

/**
 * A goods shown across the full width of a list: its icon, name, description and price on the
 * left; its state and the row's action buttons on the right. Lists of sell orders, deliveries,
 * bookmarks and listings use it as their row.
 */
class GoodsItemFullWidthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val binding: GoodsItemFullWidthBinding

    init {
        orientation = HORIZONTAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        binding = GoodsItemFullWidthBinding.inflate(LayoutInflater.from(context), this)
    }

    /** The main action button (buy, deliver, ...); hidden until a caller sets it up. */
    val actionButton: ProgressButton get() = binding.action

    /** The secondary action button, drawn lighter. */
    val actionButtonLight: ProgressButton get() = binding.actionLight

    /** The right-hand column: state text and action buttons. */
    val stateLayout: LinearLayout get() = binding.stateLayout

    /** The state text of the row. */
    val stateView: TextView get() = binding.goodsState

    fun setName(name: CharSequence) {
        binding.goodsName.text = name
    }

    /** Shows [description]; a blank one hides the line. */
    fun setDescription(description: CharSequence?) {
        binding.goodsDescription.text = description
        binding.goodsDescription.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Shows [price], in [color] when given. */
    fun setPrice(price: CharSequence?, color: Int? = null) {
        binding.goodsPrice.text = price
        if (color != null) {
            binding.goodsPrice.setTextColor(color)
        }
    }

    /** Shows [text] as the row's state, in [color] when given; a blank text hides the state. */
    fun setStateText(text: CharSequence?, color: Int? = null) {
        binding.goodsState.text = text
        binding.goodsState.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        if (color != null) {
            binding.goodsState.setTextColor(color)
        }
    }

    /** Loads the goods icon from [url]; no url clears it. */
    fun setIcon(url: String?) {
        binding.goodsIcon.loadImage(url)
    }

    companion object {
        /** A description as shown and sent: trimmed, and null when nothing is left. */
        fun trimDescription(description: String?): String? = description?.trim()?.takeIf { it.isNotEmpty() }

        /** Shows [button] with [text]; tapping it runs [onClick]. */
        fun setupActionButton(button: ProgressButton, text: CharSequence, onClick: () -> Unit) {
            button.text = text
            button.visibility = View.VISIBLE
            button.setOnClickListener { onClick() }
        }

        /**
         * Makes [view] (a row, or the card around it) act for [assetInfo]. A tap runs [onClick];
         * without one, [clickForDetails] opens the asset's goods detail: paged through
         * [goodsDetailInitContract], else over [goodsDetailInitItems], else over one item built
         * from the asset, [hoverSellOrderId], [hoverInspection] and [hoverOriginPage]. A long
         * press opens that detail too unless [hoverable] is false. [donotModifyTouches] leaves the
         * view's listeners as they are.
         */
        fun updateAsset(
            view: View,
            assetInfo: AssetInfo,
            onClick: View.OnClickListener? = null,
            donotModifyTouches: Boolean = false,
            clickForDetails: Boolean = true,
            hoverable: Boolean? = true,
            hoverSellOrderId: String? = null,
            hoverInspection: Boolean = false,
            hoverOriginPage: OriginPage,
            goodsDetailInitItems: List<GoodsDetailItem>? = null,
            goodsDetailInitContract: GoodsDetailRouter.TransferContract? = null
        ) {
            if (donotModifyTouches) return
            val openDetail = View.OnClickListener { v ->
                val launchable = v.context.toLaunchable()
                if (goodsDetailInitContract != null) {
                    GoodsDetailRouter.open(launchable, assetId = assetInfo.assetId, transferContract = goodsDetailInitContract)
                } else {
                    val items = goodsDetailInitItems ?: listOf(
                        GoodsDetailItem(
                            goodsId = assetInfo.goodsId,
                            assetInfo = assetInfo,
                            originPage = hoverOriginPage,
                            sellOrderId = hoverSellOrderId,
                            inspection = hoverInspection
                        )
                    )
                    GoodsDetailRouter.open(launchable, assetId = assetInfo.assetId, items = items)
                }
            }
            view.setOnClickListener(onClick ?: openDetail.takeIf { clickForDetails })
            if (hoverable == false) {
                view.setOnLongClickListener(null)
            } else {
                view.setOnLongClickListener { v ->
                    openDetail.onClick(v)
                    true
                }
            }
        }
    }
}
