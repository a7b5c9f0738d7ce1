/*
 * A list row that puts a header (an id line and a time line with an optional handshake icon) above
 * a full-width asset card found in its inflated layout. The card is filled through
 * GoodsItemFullWidthView.updateAsset, which receives this header view as its host; setAsset is a
 * narrower form of updateAsset. setHeaderTime shows a duration and setHeader shows a date-time,
 * and both replace the time view's icon and text, so the last call wins. bindItem and
 * setOnClickOnItemHeaderTimeView only attach click handlers.
 */
package com.netease.buff.market.view.goodsList

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.databinding.GoodsItemFullWidthWithHeaderBinding
import resources.DrawableIds
import resources.ResourceIds
import com.netease.buff.core.router.GoodsDetailRouter
import origin.OriginPage
import util.ViewUtils
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsDetailItem
import ui.dialog.HighlightTextFormatter

class GoodsItemFullWidthWithHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as the parent puts the layout's children inside this
     * ConstraintLayout, so init can look assetView up among them.
     */
    private val binding = GoodsItemFullWidthWithHeaderBinding.inflate(ViewUtils.layoutInflater(this), this)

    val assetView: GoodsItemFullWidthView

    init {
        // The row fills its parent's width and wraps its height.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ViewUtils.setBackground(this, ViewUtils.resolveDrawable(this, DrawableIds.itemBackground))
        // The non-null assertion throws during construction if the inflated layout has no view
        // with this id.
        assetView = findViewById<GoodsItemFullWidthView>(ResourceIds.assetView)!!
        // The card's background is cleared both directly and through the helper, so only the row's
        // item background shows behind the header and the card together.
        assetView.background = null
        ViewUtils.setBackground(assetView, null)
    }

    fun setHeaderText(idDesc: String) {
        val idDescView = binding.itemHeaderIdDescView
        // Empty or whitespace-only text hides the line instead of showing an empty one.
        if (!idDesc.isBlank()) {
            idDescView.text = idDesc
            ViewUtils.show(idDescView)
        } else {
            ViewUtils.hide(idDescView)
        }
    }

    /**
     * This view, not assetView, is passed as the host. With the defaults, a tap opens details and
     * the card is hoverable.
     */
    fun updateAsset(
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
    ) = GoodsItemFullWidthView.updateAsset(this, assetInfo, onClick, donotModifyTouches, clickForDetails, hoverable, hoverSellOrderId, hoverInspection, hoverOriginPage, goodsDetailInitItems, goodsDetailInitContract)

    /**
     * Makes a tap on the card open the detail of [assetInfo] (of the order [sellOrderId]) from
     * [source], paged over [items] with the actions they offer; nothing opens unless [clickable]
     * and [showActions].
     */
    fun setAsset(
            assetInfo: AssetInfo,
            sellOrderId: String? = null,
            clickable: Boolean = true,
            showActions: Boolean = true,
            source: OriginPage,
            items: List<GoodsDetailItem>? = null
    ) = updateAsset(assetInfo, clickForDetails = clickable && showActions, hoverSellOrderId = sellOrderId, hoverOriginPage = source, goodsDetailInitItems = items)

    /**
     * Calling setDrawables with no drawable clears the icon, so a reused row does not keep a
     * handshake from an earlier bind.
     */
    fun setHeaderTime(seconds: Long, showHandShake: Boolean = false, showSeconds: Boolean = false) {
        if (!showHandShake) {
            ViewUtils.setDrawables(binding.itemHeaderTimeView)
        } else {
            ViewUtils.setDrawables(binding.itemHeaderTimeView, ViewUtils.resolveDrawable(this, DrawableIds.handshakeIcon))
        }
        // Seconds become milliseconds for the formatter. For example, 90 becomes 90000.
        binding.itemHeaderTimeView.text = HighlightTextFormatter.formatDuration(1000 * seconds, false, showSeconds, false)
    }

    /**
     * Shows when the row's order was made ([createdAtSeconds], epoch seconds) in the header, with
     * the handshake icon when [showHandShake].
     */
    fun setHeader(createdAtSeconds: Long, showHandShake: Boolean = false) {
        if (!showHandShake) {
            ViewUtils.setDrawables(binding.itemHeaderTimeView)
        } else {
            ViewUtils.setDrawables(binding.itemHeaderTimeView, ViewUtils.resolveDrawable(this, DrawableIds.handshakeIcon))
        }
        // The epoch seconds are scaled to milliseconds. The year is left out when omitYearIfSame
        // applies.
        binding.itemHeaderTimeView.text = HighlightTextFormatter.formatTime(1000 * createdAtSeconds, omitYearIfSame = true)
    }

    /** Same as [setHeader]. */
    fun bindHeader(createdAtSeconds: Long, showHandShake: Boolean) = setHeader(createdAtSeconds, showHandShake)

    /**
     * Makes the row (and its asset) of a goods of [game] run [onClick] on a tap; [compact] rows and
     * the [originPage] are as the asset rows take them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindItem(game: String, onClick: () -> Unit, compact: Boolean, originPage: OriginPage) {
        setOnClickListener { onClick() }
        // Setting the handler on the card as well makes taps on the card run the same action,
        // replacing any listener set on it before.
        assetView.setOnClickListener { onClick() }
    }

    fun setOnClickOnItemHeaderTimeView(onClick: () -> Unit) {
        // Only taps on the time text run this handler, not taps elsewhere in the header.
        ViewUtils.setClickListener(binding.itemHeaderTimeView) { onClick() }
    }
}
