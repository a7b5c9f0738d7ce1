/*
 * Shows one auction listing draft as a row: the goods header, a fee-discount coupon entry, and
 * editable starting price, buyout price and closing time fields. bindGoods and bindItem store the
 * given AuctionListingItem in a lateinit field. The text watchers, the time picker listener,
 * refreshInputRanges and the review-state drawable all read that field, so one of the two bind
 * methods must run first. Typed prices are written straight into the item's inputData, and
 * validatePrices then has the ItemViewContract check each field, shows its message, updates the
 * buyout help icon and refreshes the shown ranges. The closing time is picked in
 * ClosingTimePickerActivity and comes back through timePickerListener.
 */
package com.netease.buff.fast_auction.ui.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.inSpans
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.R
import com.netease.buff.fast_auction.ui.ClosingTimePickerActivity
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.sell.SellingItemGroupData
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import app.badge.TextBadgeDrawable as EvdeNiaReviewStateDrawable
import app.listing.router.ListingCreationRouter
import app.sell2.ListingPreviewStatus
import com.netease.buff.widget.view.ListingPriceEditText
import auction.AuctionListingItem
import auction.InputErrorType
import review.ReviewStatePromptType as EvdeNiaReviewPromptType
import app.evdenia.review.EvdeNiaReviewTouchHelper
import app.like.formatDefaultCurrency
import app.badge.LazyStateDelegate
import com.netease.buff.core.AppContext
import coupon.CouponStatus
import coupon.CouponStatusResolver
import com.netease.buff.databinding.AuctionListingItemBinding
import ext.animateScrollTo
import util.appendText
import extensions.asLaunchable
import util.findActivity
import utils.getAttrColor
import util.getColor
import ext.getDimenPixel
import util.getString
import extensions.hide
import extensions.hideKeyboard
import extensions.hideWithAnimation
import ext.setPadding
import util.setThrottledClickListener
import extensions.setVisible
import extensions.show
import util.toSafeDouble
import listing.AuctionHelpDialogs
import listing.EmptyTextWatcher
import listing.ItemViewContract
import prefs.CooldownTipState
import preview.PreviewPortal
import remark.RemarkFormatter
import order.OrderMode
import routes.DialogRoutes
import ui.dialog.HighlightTextFormatter

/**
 * The ItemViewContract is both data source and callback for this row: coupons, the owner flag,
 * order mode, originPage, the full item list, validation and price-change notifications all come
 * from it.
 */
class AuctionListingItemView @JvmOverloads constructor(
    context: Context,
    private val itemViewContract: ItemViewContract,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The binding is inflated with this layout as parent, so its views become children of this
     * ConstraintLayout.
     */
    private val binding = AuctionListingItemBinding.inflate(LayoutInflater.from(context), this)
    private val startingPriceWatcher by lazy {
        object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                val startingPrice = text.toSafeDouble()
                // If the parsed value equals the stored one, the watcher returns before storing,
                // validating or notifying.
                if (startingPrice == auctionListingItem.inputData.startingPrice) return
                // Blank text stores null rather than the parsed number, so a cleared field means
                // no price has been entered.
                auctionListingItem.inputData.startingPrice = startingPrice.takeIf { text.isNotBlank() }
                validatePrices(auctionListingItem)
                // Unlike the buyout watcher, this one also reports the change to the contract. It
                // passes the parsed value even when the field is blank.
                itemViewContract.onStartingPriceChanged(startingPrice)
            }
        }
    }

    private val buyOutPriceWatcher by lazy {
        object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                val buyOutPrice = text.toSafeDouble()
                // Same early return as the starting price watcher. A changed buyout price is
                // stored and validated but not reported to the contract.
                if (buyOutPrice == auctionListingItem.inputData.buyoutPrice) return
                auctionListingItem.inputData.buyoutPrice = buyOutPrice.takeIf { text.isNotBlank() }
                validatePrices(auctionListingItem)
            }
        }
    }
    /**
     * Stays null until updateRuleDesc(true) first inflates the stub. After that, the view and its
     * text are reused.
     */
    private var ruleDescView: View? = null
    private var ruleDescText: AppCompatTextView? = null
    /**
     * Set by bindGoods and bindItem. Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var auctionListingItem: AuctionListingItem
    // util
    private fun clearFocusAndHideKeyboard() {
        // Returns early when there is no host activity or nothing has focus.
        val activity = context.findActivity() ?: return
        val focusedView = activity.getCurrentFocus() ?: return

        // Blocks descendant focus while clearing so that focus does not move to another field in
        // this row. It is restored 250 ms later.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        focusedView.clearFocus()
        focusedView.postDelayed({ descendantFocusability = FOCUS_AFTER_DESCENDANTS }, 250)
        focusedView.hideKeyboard()
    }

    private fun formatClosingTime(time: Long): String {
        return HighlightTextFormatter.formatTime(time, false, false, false)
    }

    private val timePickerListener by lazy {
        object : ClosingTimeWheelPickerView.OnTimeSelectedListener {
            override fun onTimeSelected(item: ClosingTimeWheelPickerView.DisplayItem?) {
                // A null selection is ignored and keeps the previous closing time.
                if (item == null) {
                    return
                }
                // closingTime is compared in seconds, and the millis are truncated by integer
                // division. For example, with closingTime 5_000, a pick of 5_000_999 ms gives
                // 5_000 ≤ 5_000, so it is rejected with the help dialog. A pick of 5_001_000 ms
                // gives 5_001 and is stored.
                val maxTimeSec = auctionListingItem.closingTime
                if (maxTimeSec != null && item.millis / 1_000 <= maxTimeSec) {
                    showHelpDialog(context)
                } else {
                    auctionListingItem.inputData.let {
                        it.closingTimeMills = item.millis
                        it.closingTimeSelectedItem = item
                        updateClosingTimeText(item.millis)
                    }
                }
            }
        }
    }

    private fun openClosingTimePicker(auctionListingItem: AuctionListingItem) {
        clearFocusAndHideKeyboard()
        // The picker opens at the previously selected item's index, or at bidCount when nothing
        // has been picked yet.
        ClosingTimePickerActivity.open(
            context.asLaunchable(),
            auctionListingItem.baseTimeMillis,
            auctionListingItem.maxBidCount,
            auctionListingItem.bidCount,
            auctionListingItem.inputData.closingTimeSelectedItem?.index ?: auctionListingItem.bidCount,
            auctionListingItem.closingTime,
            timePickerListener
        )
    }

    private fun updateBuyOutHelpVisibility() {
        // The help icon shows only while the buyout field is unfocused and has no visible error.
        binding.buyOutPriceHelp.setVisible(!binding.buyOutPrice.hasFocus() && !binding.buyOutPrice.isErrorVisible())
    }

    private fun bindGoodsExtra(appId: String?, itemSetName: String?, unlockStyle: SellingItemGroupData?) {
        // With neither name available the extra label is hidden. Otherwise the item set name takes
        // priority over the unlock style name.
        if (itemSetName == null && unlockStyle == null) {
            binding.extra.hide()
            return
        }
        binding.extra.show()
        binding.extra.text = itemSetName ?: unlockStyle?.name
    }

    fun bindFeeDiscountCoupon(item: AuctionListingItem) {
        val sellingItem = item.sellingItem
        val coupons = itemViewContract.coupons
        val isOwner = itemViewContract.isOwner
        // The coupon entry is hidden when there are no coupons, for rent orders, and when the
        // contract's owner flag is set.
        if (coupons.isEmpty() || sellingItem.isRentOrder() || isOwner) {
            binding.feeDiscountCoupon.hide()
            return
        }
        binding.feeDiscountCoupon.show()
        val usedCoupon = itemViewContract.couponIds
        val selectedCouponId = item.inputData.feeDiscountCouponId
        val status = CouponStatusResolver.resolve(
            sellingItem.sellInfo.goods.game,
            sellingItem.sellInfo.goods.id,
            selectedCouponId,
            null,
            coupons,
            usedCoupon.filter { id -> id != selectedCouponId }
        )
        binding.feeDiscountCoupon.text = when (status) {
            CouponStatus.AVAILABLE -> getString(R.string.fee_discount_available)
            CouponStatus.PICKED -> getString(R.string.fee_discount_picked)
            CouponStatus.UNAVAILABLE -> getString(R.string.fee_discount_unavailable)
        }
        val color = when (status) {
            CouponStatus.AVAILABLE, CouponStatus.UNAVAILABLE -> getColor(R.color.auction_hint_color)
            CouponStatus.PICKED -> getColor(R.color.fee_discount_picked)
        }
        binding.feeDiscountCoupon.setTextColor(color)
        // Only AVAILABLE and PICKED make the entry clickable to open the coupon choice through the
        // contract. UNAVAILABLE sets it non-clickable.
        when(status) {
            CouponStatus.AVAILABLE, CouponStatus.PICKED -> {
                binding.feeDiscountCoupon.isClickable = true
                binding.feeDiscountCoupon.setThrottledClickListener {
                    itemViewContract.onCouponClick(item)
                }
            }
            CouponStatus.UNAVAILABLE -> {
                binding.feeDiscountCoupon.isClickable = false
            }
        }
    }

    /**
     * The first lambda derives the review state from the item's previewInfo, yielding null when
     * there is none. The second builds the drawable. It reads auctionListingItem, so it must not
     * be used before a bind.
     */
    private val evdeNiaReviewStateDrawable by LazyStateDelegate({
        val item = auctionListingItem
        item.sellingItem.previewInfo?.let { ListingPreviewStatus.from(it, ListingCreationRouter.ListingType.LISTING_FAST_AUCTION) }?.state
    }) {
        EvdeNiaReviewStateDrawable(resources)
    }
    // bind
    fun bindGoods(auctionListingItem: AuctionListingItem) {
        this.auctionListingItem = auctionListingItem
        val item = auctionListingItem.sellingItem
        // The item is stored before this check. If the context is not a BuffActivity, nothing else
        // is bound.
        val host = context as? BuffActivity ?: return
        val orderMode = itemViewContract.orderMode
        val originPage = itemViewContract.originPage

        val singleItem = binding.goods
        if (AppContext.isDebug) {
            binding.goods.foreground = null
        }
        singleItem.setGoodsIcon(
            item.sellInfo.goods.goodsInfo.iconUrl,
            item.sellInfo.goods.appId,
            item.sellInfo.assetInfo,
            false
        )
        singleItem.setName(item.sellInfo.goods.name)
        EvdeNiaReviewTouchHelper.bindGoodsName(
            singleItem,
            item.sellInfo.goods.name,
            evdeNiaReviewStateDrawable,
            item.previewInfo?.stateText,
            EvdeNiaReviewPromptType.LOGIN_EXPIRED,
            2
        )
        singleItem.setTags(item.sellInfo.assetInfo.appId, item.sellInfo.goods.goodsInfo.info.tags, null)

        // The owner flag is held under this name. Together with isSellForAuction, it chooses
        // between the stacked group layout and the single-asset layout.
        val isCoupon = itemViewContract.isOwner
        val isSelling = item.isSellForAuction
        singleItem.setPadding(getDimenPixel(R.dimen.auction_goods_padding))

        // Stacked layout: shows the stack icon, a count badge and the group name, and a tap opens
        // the market goods page on its SELLING tab.
        if (isCoupon && isSelling) {
            binding.stackGoodsIcon.show()
            singleItem.setIcon(item.sellInfo.goods.goodsInfo.iconUrl)

            bindGoodsExtra(item.sellInfo.assetInfo.appId, item.previewInfo?.groupKeyData?.name, item.previewInfo?.groupKeyData)

            singleItem.setBadge(getString(R.string.auction_count_format, item.count))
            PreviewPortal.hide(this)

            binding.goods.setThrottledClickListener {
                MarketGoodsRouter.launch(host, host, item.sellInfo.goods.id, MarketGoodsRouter.MarketGoodsTab.SELLING)
            }
        } else {
            // Single-asset layout: shows the asset remark unless the order mode is AUTO, clears
            // the badge, and a tap opens goods detail built from every item the contract holds.
            binding.stackGoodsIcon.hide()

            singleItem.setIcon(item.sellInfo.goods.goodsInfo.iconUrl)
            singleItem.setNote(if (orderMode == OrderMode.AUTO) null else RemarkFormatter.getRemark(item.sellInfo.assetInfo.assetId), getColor(R.color.auction_hint_color), getDimenPixel(R.dimen.auction_note_text_size))
            singleItem.setBadge(null)

            // For appId "730" both extra arguments are null, so the extra label is hidden.
            if (item.sellInfo.assetInfo.appId != "730") {
                bindGoodsExtra(item.sellInfo.assetInfo.appId, null, item.previewInfo?.groupKeyData)
            } else {
                bindGoodsExtra(item.sellInfo.assetInfo.appId, null, null)
            }

            binding.goods.setThrottledClickListener {
                GoodsDetailRouter.open(host, assetId = item.sellInfo.assetInfo.assetId, items = itemViewContract.auctionListingItems.map {
                    GoodsDetailItem.create(it.sellingItem.sellOrder, null, it.sellingItem.sellInfo.assetInfo, it.sellingItem.sellOrder?.id, originPage = originPage)
                })
            }
        }

        val price = item.previewInfo?.price.toSafeDouble()
        val title = SpannableStringBuilder().apply {
            // A price that parses to 0.0 shows the zero-price string. Any other price is shown as
            // colored default currency.
            if (price == 0.0) {
                appendText(singleItem.getString(R.string.auction_zero_price))
            } else {
                val titleColorFlag = getColor(R.color.auction_text_color)
                inSpans(ForegroundColorSpan(titleColorFlag)) {
                    appendText(price.formatDefaultCurrency().toString())
                }
            }
        }

        singleItem.setPrice(
            title,
            singleItem.context.getAttrColor(R.attr.auction_title_color)
        )
        // The tip shows only for a positive coolDownTime when CooldownTipState allows it. Closing
        // it animates it out and records the state through setShown(false).
        val showCoolDownTip = auctionListingItem.coolDownTime?.let { it > 0L } ?: false
        binding.cooldownTipContainer.setVisible(showCoolDownTip && CooldownTipState.shouldShow())
        binding.coolDownTipClose.setThrottledClickListener {
            binding.cooldownTipContainer.hideWithAnimation(View.GONE)
            CooldownTipState.setShown(false)
        }
        // Integer division by 3600 truncates: 7_200 gives 2 and 5_399 gives 1. A null coolDownTime
        // clears the secondary price.
        singleItem.setSecondaryPrice(auctionListingItem.coolDownTime?.let { getString(R.string.auction_cooldown_format, it / 3600) })
    }


    /**
     * Fills the input fields from inputData, rebinds the click handlers to this item, and ends by
     * validating.
     */
    fun bindItem(auctionListingItem: AuctionListingItem) {
        val inputData = auctionListingItem.inputData
        this.auctionListingItem = auctionListingItem
        // 起拍价
        binding.startingPrice.removeTextChangedListener(startingPriceWatcher)
        // A null price sets null text, which leaves the field empty.
        binding.startingPrice.setText(inputData.startingPrice?.toString())
        binding.startingPrice.addTextChangedListener(startingPriceWatcher)
        val startAndEnd = "${auctionListingItem.minSellPrice.formatDefaultCurrency()} - ${auctionListingItem.maxSellPrice.formatDefaultCurrency()}"
        binding.startingPrice.hintString =
            getString(R.string.auction_starting_price_hint, "（$startAndEnd）")
        // 一口价
        binding.buyOutPrice.removeTextChangedListener(buyOutPriceWatcher)
        binding.buyOutPrice.setText(inputData.buyoutPrice?.toString())
        binding.buyOutPrice.addTextChangedListener(buyOutPriceWatcher)
        // 拍卖时间
        updateClosingTimeText(inputData.closingTimeMills)
        // The click handler is re-registered on every bind so it captures the current item.
        binding.closingTime.setThrottledClickListener {
            openClosingTimePicker(auctionListingItem)
        }
        // 保证金
        binding.depositPrice.setText(auctionListingItem.depositPrice.formatDefaultCurrency())

        // 通用方法
        binding.buyOutPrice.setOnFocusChangeListener { _, _ -> updateBuyOutHelpVisibility() }
        binding.buyOutPriceHelp.setThrottledClickListener {
            AuctionHelpDialogs.showBuyOutPriceHelp(context.findActivity() as BuffActivity)
        }
        binding.securityDepositHelp.setThrottledClickListener {
            AuctionHelpDialogs.showSecurityDepositHelp(
                context.findActivity() as BuffActivity,
                auctionListingItem.steamId,
                auctionListingItem.assetKey,
                auctionListingItem.sellOrder
            )
        }

        // Validation runs last so that errors, help visibility and ranges match the values just
        // bound.
        validatePrices(auctionListingItem)
    }

    fun refreshInputRanges() {
        auctionListingItem.apply {
            binding.startingPrice.inputRange = "${minSellPrice.formatDefaultCurrency()} - ${maxSellPrice.formatDefaultCurrency()}"
            // When minBuyoutPrice exceeds maxBuyoutPrice, the lower bound falls back to
            // auctionPreviewInfo's minBid, which must then be non-null. For example, with min 50
            // and max 40, the shown range is "minBid - 40".
            val max = if (minBuyoutPrice > maxBuyoutPrice) sellingItem.auctionPreviewInfo!!.minBid else minBuyoutPrice
            binding.buyOutPrice.inputRange = "${max.formatDefaultCurrency()} - ${maxBuyoutPrice.formatDefaultCurrency()}"
        }
    }

    /**
     * The stub is inflated only on the first request to show it. A hide request before that does
     * nothing.
     */
    fun updateRuleDesc(showRuleDesc: Boolean, ruleDescHtml: String) {
        if (showRuleDesc) {
            if (ruleDescView == null) {
                ruleDescView = binding.ruleDescStub.inflate()
                ruleDescText = ruleDescView!!.findViewById<AppCompatTextView?>(R.id.ruleDescText)
            }
            ruleDescView!!.show()
            ruleDescText!!.text = HighlightTextFormatter.format(ruleDescHtml)
        } else {
            ruleDescView?.hide()
        }
    }

    // focus
    fun focusBuyOutPrice() {
        // 稍微滑动
        scrollAndFocus(binding.buyOutPrice, true)
    }

    /**
     * Only scrolls, without requesting focus, since the closing time field is edited through its
     * click handler.
     */
    fun focusClosingTime() {
        scrollAndFocus(binding.closingTime, false)
    }

    fun focusStartingPrice() {
        scrollAndFocus(binding.startingPrice, true)
    }

    private fun scrollAndFocus(target: View, requestFocus: Boolean) {
        target.animateScrollTo(20)
        if (requestFocus) {
            target.requestFocus()
        }
    }

    // util
    private fun showHelpDialog(context: Context) {
        // A single confirm button only dismisses the dialog. The rejected time is not stored.
        DialogRoutes.showDialog(context,
            title = context.getString(R.string.auction_help_title),
            message = context.getString(R.string.auction_help_message),
            confirm = context.getString(R.string.auction_help_confirm),
            showNegative = false,
            onConfirm = { _, dialog ->
                dialog.dismiss()
            }
        )
    }

    private fun updateClosingTimeText(closingTimeMills: Long?) {
        // With no time set, the field is empty, smaller and in the hint color. A set time is
        // formatted at 14sp in the text color.
        if (closingTimeMills == null) {
            binding.closingTime.textSize = 11.62f
            binding.closingTime.text = ""
            binding.closingTime.setTextColor(getColor(R.color.auction_hint_color))
        } else {
            binding.closingTime.textSize = 14f
            binding.closingTime.text = formatClosingTime(closingTimeMills)
            binding.closingTime.setTextColor(getColor(R.color.auction_text_color))
        }
    }

    private fun showInputError(auctionListingItem: AuctionListingItem, view: ListingPriceEditText, errorType: InputErrorType) {
        // A null result or null message leads to an empty error text for the field.
        val result = itemViewContract.validate(auctionListingItem, resources, errorType)
        when (errorType) {
            // For buyout error types, a valid result copies the item's depositPrice into inputData
            // and shows it in the deposit field.
            InputErrorType.BUYOUT_PRICE_REQUIRED, InputErrorType.BUYOUT_PRICE_INPUT_WRONG -> {
                if (result?.valid == true) {
                    val bidPrice = auctionListingItem.depositPrice
                    // 更新保证金
                    auctionListingItem.inputData.depositPrice = bidPrice
                    binding.depositPrice.setText(auctionListingItem.inputData.depositPrice.formatDefaultCurrency())
                }
            }
            else -> {}
        }
        val errorText = result?.msg ?: ""
        view.setError(errorText)
    }

    /**
     * Help visibility is updated after both errors are set because it reads the buyout field's
     * error state. The input ranges are refreshed last.
     */
    private fun validatePrices(auctionListingItem: AuctionListingItem) {
        showInputError(auctionListingItem, binding.startingPrice, InputErrorType.STARTING_PRICE_INPUT_WRONG)
        showInputError(auctionListingItem, binding.buyOutPrice, InputErrorType.BUYOUT_PRICE_INPUT_WRONG)
        updateBuyOutHelpVisibility()
        // 刷新输入框的范围
        refreshInputRanges()
    }
    init {
        // The row fills the parent's width and wraps its height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
