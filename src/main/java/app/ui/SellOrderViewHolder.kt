/*
 * Binds a SellOrder to a GoodsItemFullWidthView. It fills in the icon, asset info, tags and asset
 * actions, then builds a title with an optional status tag and a subtitle of sale price, rent
 * terms or both. When the coupon callback allows it, the price is followed by a tag and the change
 * from the earlier price. A long press opens a popup menu anchored to an invisible view, and the
 * caller's setUpPopupMenu fills it for the current order. bind must run before any long press,
 * because the menu reads the lateinit data.
 */
package app.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import origin.OriginPage
import app.common.RentFormatter
import app.drawable2.ShapeDrawables
import app.drawable2.TagDrawable
import app.like.CurrencyFormatter
import app.like.formatCurrencyFromDefaultString
import app.paging.PagingViewHolder
import com.netease.buff.R
import span.DrawableSpan
import span.TagSpan
import app.userinfo.config.UserInfoConfigStore
import app.userinfo.config.UserConfig.ViewConfigs
import extensions.appendSpan
import extensions.appendSpans
import util.colorOf
import util.dpToPx
import util.drawableOf
import app.util.nullToEmpty
import app.util.parseDouble
import kotlin.math.roundToLong
import utils.stringOf
import app.util.styleAsLight
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView

class SellOrderViewHolder(
    val view: GoodsItemFullWidthView,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val setUpPopupMenu: (PopupMenu, SellOrder) -> Unit,
    private val getUsedPriceChangeNotifyCoupon: () -> Boolean
): PagingViewHolder<SellOrder>( view) {

    /**
     * Replaced on every bind; the long-press menu reads it, so a press before the first bind would
     * throw.
     */
    lateinit var data: SellOrder

    private val actionButtonLight = view.actionButtonLight

    private val rentLabel = stringOf(R.string.rent)
    private val labelColor = colorOf(R.color.tag_background)
    private val soldLabel = stringOf(R.string.sold)
    private val leasedLabel = stringOf(R.string.leased)
    private val leasedConfirmedLabel = stringOf(R.string.leased_confirmed)
    private val actionButton = view.actionButton

    init {

        // Invisible anchor pinned to the top end, used to position the long-press menu
        val anchor = View(view.context)
        // Zero-sized and last in the row, it sits at the top end.
        view.addView( anchor, 0, 0)
        anchor.id = R.id.popup_anchor
        // Returning true from showPopupMenu consumes the long press.
        view.setOnLongClickListener { showPopupMenu( anchor, it) }

        this.actionButtonLight.styleAsLight()
        this.actionButton.styleAsLight()
    }

    private fun showPopupMenu(popupAnchorView: View, view: View): Boolean {
        // The menu opens below and toward the end of the invisible anchor, not at the touch point.
        val popupMenu = PopupMenu(this.view.context, popupAnchorView, Gravity.BOTTOM or Gravity.END)
        popupMenu.inflate(R.menu.sell_order_actions)
        // The caller customises the freshly inflated menu for whichever order is bound at the
        // moment of the press.
        setUpPopupMenu(popupMenu, data)
        popupMenu.show()

        return true
    }

    private val tagTextSize = colorOf(R.color.tag_text)
    private val spacing8 = view.resources.dpToPx(8)
    private val spacing6 = view.resources.dpToPx(6)
    private val spacing2 = view.resources.dpToPx(2)

    /**
     * Returns an empty builder unless the order has a rentOrder and allowRentConfig's flag for its
     * game is exactly true; a null flag counts as off.
     */
    private fun buildRentText(item: SellOrder): SpannableStringBuilder {

        val stringBuilder = SpannableStringBuilder()
        val enableFullFeatures = UserInfoConfigStore.allowRentConfig.flagFor(item.game) == true

        if (item.rentOrder != null && enableFullFeatures) {
            // The newline is added only when a price is shown before the rent text. A price of
            // "0", or one that fails to parse and falls back to 0.0, adds no newline.
            if (item.price.parseDouble(0.0) != 0.0) {
                stringBuilder.appendSpan("\n")
            }
            val newText = RentFormatter.formatRentInfo(view.resources!!,
                item.rentOrder!!.unitPrice,
                item.rentOrder!!.minDays, item.rentOrder!!.maxDays)

            stringBuilder
                .appendSpans(newText, AbsoluteSizeSpan(textSize12))
        }

        return stringBuilder
    }

    private val priceColor = view.colorOf(R.color.price)
    private val textSize12 = view.resources.dpToPx(12)
    private val textSize10 = view.resources.dpToPx(10)
    private val increaseColor = view.colorOf(R.color.price_increase)
    private val decreaseColor = view.colorOf(R.color.price_decrease)
    private val spacing8Small = view.resources.dpToPx(8)

    private val iconSize = view.resources.dpToPx(7)
    /**
     * Each icon is a square of iconSize and tinted with SRC_IN, so its shape takes the solid
     * color. Both are built once per holder and reused across binds.
     */
    private val increaseIcon = view.drawableOf(R.drawable.ic_price_increase).apply { setBounds(0, 0, iconSize, iconSize); colorFilter = PorterDuffColorFilter(increaseColor, PorterDuff.Mode.SRC_IN) }
    private val decreaseIcon = view.drawableOf(R.drawable.ic_price_decrease).apply { setBounds(0, 0, iconSize, iconSize); colorFilter = PorterDuffColorFilter(decreaseColor, PorterDuff.Mode.SRC_IN) }

    /**
     * A zero or unparseable price shows "-" and skips the price change. Otherwise the formatted
     * price is shown in the price color at 12dp. The callback is asked again on every bind.
     */
    private fun buildPriceText(item: SellOrder): SpannableStringBuilder {

        val stringBuilder = SpannableStringBuilder()

        if (item.price.parseDouble(0.0) == 0.0) {
            stringBuilder.appendSpan("-")
        } else {
            stringBuilder.appendSpans(item.price.formatCurrencyFromDefaultString(),
                ForegroundColorSpan(priceColor), AbsoluteSizeSpan(textSize12))

            if (getUsedPriceChangeNotifyCoupon()) {
                appendPriceDiff(stringBuilder, item)
            }
        }
        return stringBuilder
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item
        view.setGoodsIcon(item.goods?.iconUrl, item.appId, item.assetInfo, ViewConfigs.isCompact())
        view.setAssetInfo(item.goods, item.assetInfo, description = item.userDescription)
        item.goods?.let { goods -> view.setTags(item.appId, goods.tags, null) }

        view.setAssetActions(item.assetInfo, sellOrderId = item.id, compact = ViewConfigs.isCompact(), originPage = OriginPage.BOOKMARK_SELL_ORDER, transferContract = transferContract)


        val title = SpannableStringBuilder()
        // Checks run in order, so the first match wins. A sold item that is also leased shows the
        // sold label. A null isLeaseConfirmed falls back to the plain leased label.
        val label: String = when {
            item.isLabelHidden ->""
            item.isSold -> soldLabel
            item.isLeased -> if (item.isLeaseConfirmed == true) leasedConfirmedLabel else leasedLabel
            item.isForRent -> rentLabel
            else -> ""
        }.nullToEmpty()
        if (label.isNotEmpty()) {
            val tagSpan = TagSpan(ShapeDrawables.createFilledRoundRect(labelColor), label, tagTextSize, spacing8, spacing6, spacing2)
            // The single placeholder character carries the TagSpan, which draws the label. The
            // space that follows separates the tag from the goods name.
            title.appendSpan("X", tagSpan)
            title.appendSpan(" ")
        }
        title.appendSpan(item.goods?.name ?: "")
        view.setNameText(title)

        val subtitle = SpannableStringBuilder()
        // A sold order shows only "-" whatever its trade type. A null trade type is shown like
        // SELL.
        if (item.isSold) {
            subtitle.appendSpan("-")
        } else when (item.tradeType) {
            null -> subtitle.appendSpan(buildPriceText(item))
            SellOrder.TradeType.RENT -> subtitle.appendSpan(buildRentText(item))
            SellOrder.TradeType.SELL_AND_RENT -> {
                subtitle.appendSpan(buildPriceText(item))
                subtitle.appendSpan(buildRentText(item))
            }

            SellOrder.TradeType.SELL -> subtitle.appendSpan(buildPriceText(item))
        }
        view.setPrice(subtitle, textSizePx = textSize10)
    }

    /**
     * Returns without appending anything when priceBefore is null or blank.
     */
    private fun appendPriceDiff(stringBuilder: SpannableStringBuilder, sellOrder: SellOrder) {
        val priceInfoBefore = sellOrder.priceBefore
        if (priceInfoBefore.isNullOrEmpty() || priceInfoBefore.isBlank()) {
            return
        }

        val info = CurrencyFormatter.currencyInfo
        // Both prices become whole cents in the display currency. For example, priceBefore "10.00"
        // and price "9.50" at rate 1.0 give 1000 and 950.
        val intPriceBefore = ((sellOrder.priceBefore?.parseDouble(0.0) ?: 0.0) * info.rate * 100).roundToLong()
        val intUpdatePrice = (sellOrder.price.parseDouble(0.0) * info.rate * 100).roundToLong()

        // Prices that round to the same cent show no change at all.
        if (intPriceBefore == intUpdatePrice) return
        stringBuilder.appendSpan(" ")

        val label = stringOf(R.string.price_change_notify_coupon)
        // The coupon tag is drawn only when its string is not blank; the "-" placeholder carries
        // the outlined tag drawable.
        if (!label.isBlank()) {
            val couponColor = colorOf(R.color.coupon_tag)
            val backgroundDrawable = TagDrawable(
                textSize = spacing8Small,
                textColor = couponColor,
                bgColor = couponColor,
                bgStyle = Paint.Style.STROKE,
                bgStrokeWidth = view.resources.getDimension(R.dimen.tag_stroke_width),
                horizontalPadding = spacing2,
                verticalPadding = spacing2,
                cornerRadius = spacing2.toFloat(),
                useIntrinsicSize = true
            ).apply {
                setText(label)
            }
            stringBuilder.appendSpan("-", DrawableSpan(backgroundDrawable))
        }
        // Narrow no-break spaces (U+202F) keep the tag, icon and amount tight and on one line.
        stringBuilder.appendSpan("\u202f")

        // When the earlier amount is higher, the increase icon and color are used. In the example
        // above, the difference of 50 cents is formatted with the currency symbol.
        if (intPriceBefore > intUpdatePrice) {
            stringBuilder.appendSpan("-", ImageSpan(increaseIcon, DynamicDrawableSpan.ALIGN_BASELINE))
            stringBuilder.appendSpan("\u202f")

            // The rate is 1.0 because the amount is already converted; it is already in cents,
            // so it is passed on as is.
            stringBuilder.appendSpans(CurrencyFormatter.formatConvertedPrice(intPriceBefore - intUpdatePrice, 1.0, currencySymbol = info.symbol),
                ForegroundColorSpan(increaseColor), AbsoluteSizeSpan(spacing8Small))
        } else if (intPriceBefore < intUpdatePrice) {
            // When the new amount is higher, the decrease icon and color are used, showing the
            // difference new minus earlier.
            stringBuilder.appendSpan("-", ImageSpan(decreaseIcon, DynamicDrawableSpan.ALIGN_BASELINE))
            stringBuilder.appendSpan("\u202f")

            stringBuilder.appendSpans(CurrencyFormatter.formatConvertedPrice(intUpdatePrice - intPriceBefore, 1.0, currencySymbol = info.symbol),
                ForegroundColorSpan(decreaseColor), AbsoluteSizeSpan(spacing8Small))
        }
    }
}
