/*
 * Binds one sell or lease shelf order into an asset thumbnail cell and lets the user toggle its
 * selection or open its goods detail. bind stores the order and its adapter position, and the
 * click and long-click listeners set in init read them later, so bind must run before any tap.
 * Selection lives in the order's foldState when forFoldDetail is set, and in the SelectionPolicy
 * by position otherwise. bind reads from the same source the click handler writes to, which keeps
 * a recycled cell in step with its order.
 */
package com.netease.buff.store.shelf

import review.ReviewStatePromptType as AuthErrorType
import extensions.setClickListener
import extensions.toLaunchable
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetThumbView
import config.ViewConfigs
import app.like.formatDefaultCurrency
import app.sell2.SellOrderAgeFormatter
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R
import router.ShelfRouter
import util.SpannableExtensions
import util.ViewUtils

class SellOrderItemHolder(
    private val view: AssetThumbView,
    private val contract: SelectionPolicy,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val forFoldDetail: Boolean = false,
    private val shelfType: ShelfRouter.Type,
) : PagingViewHolder<SellOrder>(view) {

    private lateinit var data: SellOrder

    private var dataPosition = 0

    init {
        // Taps on orders that are not selectable do nothing. In fold-detail mode the new state is
        // also written into the order, so the next bind restores it.
        view.setClickListener {
            data.takeIf { it.selectable }?.run {
                view.isSelected = !view.isSelected
                if (forFoldDetail) {
                    foldState.selected = view.isSelected
                }
                contract.setSelected(dataPosition, view.isSelected)
            }
        }
        // Returning true consumes the long press, so the selection toggle does not also run.
        view.setOnLongClickListener {
            onLongClickOpenDetail()
        }
        view.setStateClock(false)
    }

    override fun bind(dataPosition: Int, data: SellOrder) {
        this.data = data
        this.dataPosition = dataPosition

        val assetName = data.goods?.name.orEmpty()
        val iconUrl = data.goods?.iconUrl.orEmpty()
        val assetInfo = data.assetInfo
        view.setAsset(assetName, iconUrl, assetInfo)

        view.setTagsAndColors(data.tagsAndColors)
        view.setColorBarColor(data.colorBarColor)
        // This is null unless the order is removed. A non-blank tip blanks the age text and is
        // passed on to setState below.
        val removedTip = data.takeIf { it.isRemoved }?.removedTip
        if (removedTip.isNullOrBlank().not()) {
            view.setStateText("") // 暂无底部状态
        } else {
            val dateText = SellOrderAgeFormatter.formatDaysSinceText(data, res = view.resources)
            view.setStateText(dateText.ifEmpty { "" })
        }
        when (shelfType) {
            ShelfRouter.Type.SELL, ShelfRouter.Type.SELL_BACKPACK -> {
                val isGift = data.goods?.isGift ?: false
                // Gift goods show giftPrice followed by the currency placeholder string. Other
                // goods show the preformatted priceText.
                val price = if (isGift) {
                    val giftPrice = data.giftPrice
                    giftPrice + ViewUtils.getString(view, R.string.string_current_currency_holder)
                } else {
                    data.priceText
                }
                view.setPrice(price)
                view.setCouponText(data.getFeeDiscountCouponInfo().tagText ?: "")
            }
            ShelfRouter.Type.LEASE -> {
                // Lease shelves need rentOrder on every order, and a null one throws here.
                val unitPrice = data.rentOrder!!.unitPrice
                val leasePrice = unitPrice.formatDefaultCurrency()
                view.setPrice(view.resources.getString(R.string.lease_price_holder, leasePrice))
                view.setCouponText("")
            }
            else -> {}
        }
        view.setState(removedTip, AuthErrorType.LOGIN_EXPIRED)
        view.isSelected = if (forFoldDetail) {
            data.foldState.selected
        } else {
            contract.isSelected(dataPosition)
        }
        view.isClickable = data.selectable
        val nameTag = data.assetInfo.extraInfo?.nameTag
        view.setNameTag(nameTag)
    }

    private fun onLongClickOpenDetail(): Boolean {
        val launchable = view.context.toLaunchable()
        GoodsDetailRouter.open(launchable, assetId = data.assetInfo.assetId, transferContract = transferContract)
        return true
    }
}
