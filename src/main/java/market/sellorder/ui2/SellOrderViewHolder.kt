/*
 * Binds a SellOrder into a full-width goods row of a paged list. Each bind sets the icon, price
 * info, a title that may carry a badge, the status, goods and action data, and a description built
 * from the price difference and rent text. At construction an extra child view is pinned to the
 * row's top-end corner. A long press opens a popup menu anchored on that view, and its delete item
 * passes the most recently bound order to onDelete.
 */
package market.sellorder.ui2

import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.text.color
import origin.OriginPage
import app.common.RentTextFormatter
import app.drawable2.ShapeDrawables
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.R
import app.paging.PagingViewHolder
import com.netease.buff.R as CommonR
import app.span.BadgeSpan
import app.userinfo.config.UserInfoConfigStore
import app.userinfo.config.UserConfig.ViewConfigs
import extensions.appendWithSpan
import util.dpToPx
import extensions.exhaustive
import util.getString
import app.util.resetView
import extensions.resolveColor
import app.util.resolveColorAttr
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView

class SellOrderViewHolder(
    private val view: GoodsItemFullWidthView,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val onDelete: (data: SellOrder) -> Unit,
) : PagingViewHolder<SellOrder>(view) {

    /**
     * Assigned in bind and read by the menu handler, so a long press before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: SellOrder

    init {
        // Added only to anchor the popup; it needs the id so that ConstraintSet can reference it.
        val popupAnchorView = View(view.context).also { view.addView(it) }.apply {
            id = R.id.sell_order_popup_anchor_view
        }

        // Cloning the row's existing constraints first means applyTo keeps the other children's
        // layout and only adds the anchor's top and end links to the parent.
        ConstraintSet().also {
            it.clone(view)
            it.connect(R.id.sell_order_popup_anchor_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(R.id.sell_order_popup_anchor_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }.also {
            it.applyTo(view)
        }

        view.setOnLongClickListener {
            showActionMenu(popupAnchorView)
        }
        view.actionButtonLight.resetView()
        view.actionButton.resetView()
    }

    private val defaultTextColor = resolveColorAttr(R.attr.colorTextSecondary)

    private val horizontalPadding = view.resources.dpToPx(8)

    private val verticalPadding = view.resources.dpToPx(6)

    private val smallPadding = view.resources.dpToPx(2)

    private val priceText = getString(CommonR.string.price)

    /** 高亮模式文本 */
    private val highlightedPriceText = getString(CommonR.string.buff_highlighted_price)

    /**
     * Resolved colour used as the fill of the title badge's rounded rectangle.
     */
    private val priceTextIconSize = resolveColorAttr(R.attr.colorStateListOnSurfaceDialog)

    private fun showActionMenu(popupAnchorView: View): Boolean {
        // A new menu is inflated on each long press, and returning true consumes the long click.
        PopupMenu(view.context, popupAnchorView, Gravity.BOTTOM or Gravity.END).apply {
            inflate(R.menu.sell_order_li)
            setOnMenuItemClickListener { item -> onMenuItemClick(item) }
            show()
        }
        return true
    }

    private val bidPrefixText = getString(CommonR.string.sell_order_li_bid_prefix)

    private fun onMenuItemClick(item: MenuItem): Boolean {
        // Only delete triggers an action, but every item click is reported as handled.
        if (item.itemId == R.id.delete) {
            onDelete(data)
        }
        return true
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item
        val goods = item.goods

        // The compact-layout setting is read on each bind, so a change shows up when rows rebind.
        view.setIcon(goods?.iconUrl, item.formattedPrice, item.assetInfo, ViewConfigs.isCompactLayout())
        goods?.let { view.setPriceInfo(it.category, it.tier, it.grade) }

        // A null result from isEnabledFor counts as rent not allowed.
        val allowRent = UserInfoConfigStore.allowRentConfig.isEnabledFor(item.game) == true

        val name = item.goods?.name ?: ""
        // The first matching flag wins, in the order name-only, bidding, auction; an order flagged
        // both bidding and auction gets the bidding badge.
        when {
            item.isNameOnly -> {
                view.setTitle(name)
            }

            item.isBidding -> {
                view.setTitle(SpannableStringBuilder().apply {
                    // The placeholder character is covered by the badge. The highlighted label is
                    // used only when the order is highlighted and rent is allowed.
                    appendWithSpan(
                        "X",
                        BadgeSpan(
                            ShapeDrawables.createFilledRoundRect(priceTextIconSize),
                            if (item.isHighlighted && allowRent) highlightedPriceText else priceText,
                            defaultTextColor,
                            horizontalPadding,
                            verticalPadding,
                            smallPadding,
                        )
                    )
                    appendWithSpan(" ")
                    appendWithSpan(name)
                })
            }

            item.isAuction -> {
                view.setTitle(SpannableStringBuilder().apply {
                    // Auction orders get the bid prefix text in the badge instead of a price
                    // label.
                    appendWithSpan(
                        "X",
                        BadgeSpan(
                            ShapeDrawables.createFilledRoundRect(priceTextIconSize),
                            bidPrefixText,
                            defaultTextColor,
                            horizontalPadding,
                            verticalPadding,
                            smallPadding,
                        )
                    )
                    appendWithSpan(" ")
                    appendWithSpan(name)
                })
            }

            else -> {
                view.setTitle(name)
            }
        }.exhaustive
        view.setStatus(goodsId = item.goodsId, status = item.status)

        view.bindGoods(
            goods = item.goods,
            assetInfo = item.assetInfo,
            isToTrade = true,
            lockNote = item.lockNote,
            remark = item.remark,
        )
        view.bindAction(
            assetInfo = item.assetInfo,
            buyInProgress = false,
            originPage = OriginPage.BOOKMARK_SELL_ORDER,
            transferContract = transferContract,
        )

        val description = SpannableStringBuilder().apply {
            // A string that does not parse gives null, which is not 0.0, so its formatted
            // difference is still appended; only an exact zero hides it.
            val priceDiff = item.priceDifference.toDoubleOrNull()
            // 溢价部分
            if (priceDiff != 0.0) {
                val accentColor = resolveColorAttr(R.attr.colorAccent)
                color(accentColor) {
                    // 预先格式化溢价
                    appendWithSpan(
                        item.priceDifference.formatCurrencyFromDefaultString()
                    )
                }
            }

            // 发布出租价格
            val rentOrder = item.rentOrder
            // Rent text needs both a rent order and rent allowed for the order's game.
            if (rentOrder != null) {
                if (allowRent) {
                    // 拼接格式化文案
                    if (priceDiff != 0.0) {
                        // The line break appears only when a price difference was written above,
                        // so with a difference of 0.0 the rent text opens the description.
                        appendWithSpan("\n")
                    }
                    appendWithSpan(
                        RentTextFormatter.format(
                            resources = view.resources,
                            label = rentOrder.label,
                            durationDays = rentOrder.durationDays,
                            remainingDays = rentOrder.remainingDays,
                        )
                    )
                }
            }
        }
        view.setDescription(description, view.resolveColor(R.attr.colorTextPrimary), view.resources.dpToPx(12))
    }
}
