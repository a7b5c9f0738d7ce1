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
import com.netease.buff.market.model.sell.SellGroupDataUnlockStyle
import com.netease.buff.market.view.EvdeNiaReviewStateDrawable
import com.netease.buff.widget.view.ListingPriceEditText
import auction.AuctionListingItem
import auction.InputErrorType
import app.evdenia.review.EvdeNiaReviewPromptType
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
 * One row of the auction listing form. It shows the goods and edits starting price, buyout price
 * and closing time. bindGoods or bindItem must run before any watcher, picker or range refresh
 * fires, because they all read auctionListingItem.
 */
class AuctionListingItemView @JvmOverloads constructor(
    context: Context,
    private val itemViewContract: ItemViewContract,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = AuctionListingItemBinding.inflate(LayoutInflater.from(context), this)
    private val startingPriceWatcher by lazy {
        object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                val startingPrice = text.toSafeDouble()
                // Skips work when the parsed value equals the stored one, so "5" and "5.0" count
                // as no change. A blank field is stored as null.
                if (startingPrice == auctionListingItem.inputData.startingPrice) return
                auctionListingItem.inputData.setStartingPrice(startingPrice.takeIf { text.isNotBlank() })
                validatePrices(auctionListingItem)
                // The callback gets the parsed value even when blank text stored null.
                itemViewContract.onStartingPriceChanged(startingPrice)
            }
        }
    }

    private val buyOutPriceWatcher by lazy {
        object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                val buyOutPrice = text.toSafeDouble()
                if (buyOutPrice == auctionListingItem.inputData.buyoutPrice) return
                auctionListingItem.inputData.setBuyoutPrice(buyOutPrice.takeIf { text.isNotBlank() })
                validatePrices(auctionListingItem)
            }
        }
    }
    private var ruleDescView: View? = null
    private var ruleDescText: AppCompatTextView? = null
    /**
     * Reading this before bindGoods or bindItem throws UninitializedPropertyAccessException. Both
     * bind methods assign it first.
     */
    private lateinit var auctionListingItem: AuctionListingItem
    // util
    private fun clearFocusAndHideKeyboard() {
        val activity = context.findActivity<Activity>() ?: return
        val focusedView = activity.getCurrentFocus() ?: return

        // Blocks descendants while focus is cleared so it does not jump to another field in this
        // row. The block is lifted 250 ms later.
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
                if (item == null) {
                    return
                }
                // closingTimeSec is in seconds and item.millis in milliseconds. For example 90_500
                // ms becomes 90 s, which is rejected when closingTimeSec is 90. A rejected pick
                // shows help and keeps the previous choice.
                val maxTimeSec = auctionListingItem.closingTimeSec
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
        ClosingTimePickerActivity.open(
            context.asLaunchable(),
            auctionListingItem.baseTimeMillis,
            auctionListingItem.maxBidCount,
            auctionListingItem.bidCount,
            auctionListingItem.inputData.closingTimeSelectedItem?.index ?: auctionListingItem.bidCount,
            auctionListingItem.closingTimeSec,
            auctionListingItem.sellingItem.previewInfo?.list,
            timePickerListener
        )
    }

    private fun updateBuyOutHelpVisibility() {
        // The help icon shows only while the buyout field is unfocused and has no error. It reads
        // the error set by validatePrices, so it must run after that.
        binding.buyOutPriceHelp.setVisible(!binding.buyOutPrice.hasFocus() && binding.buyOutPrice.error.isEmpty())
    }

    private fun bindGoodsExtra(appId: String?, itemSetName: String?, unlockStyle: SellGroupDataUnlockStyle?) {
        // The extra row is hidden only when both name and style are null. An appId alone does not
        // show it.
        if (itemSetName == null && unlockStyle == null) {
            binding.extra.hide()
            return
        }
        binding.extra.bind(appId, itemSetName, unlockStyle)
    }

    fun bindFeeDiscountCoupon(item: AuctionListingItem) {
        val sellingItem = item.sellingItem
        val coupons = itemViewContract.coupons
        val isOwner = itemViewContract.isOwner
        // No coupon row when there are no coupons, for rent orders, or when isOwner is true.
        if (coupons.isEmpty() || sellingItem.isRentOrder() || isOwner) {
            binding.feeDiscountCoupon.hide()
            return
        }
        binding.feeDiscountCoupon.show()
        val usedCoupon = itemViewContract.couponIds
        val selectedCouponId = item.inputData.feeDiscountCouponId
        val status = CouponStatusResolver.resolve(
            sellingItem.order.assetInfo.game,
            sellingItem.order.assetInfo.tag,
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

    private val evdeNiaReviewStateDrawable by LazyStateDelegate({
        val item = auctionListingItem
        item.sellingItem.order.reviewState
    }) {
        EvdeNiaReviewStateDrawable(resources)
    }
    // bind
    fun bindGoods(auctionListingItem: AuctionListingItem) {
        this.auctionListingItem = auctionListingItem
        val item = auctionListingItem.sellingItem
        // Returns before binding anything when the context is not a BuffActivity.
        // auctionListingItem is still assigned above.
        val host = context as? BuffActivity ?: return
        val orderMode = itemViewContract.orderMode
        val originPage = itemViewContract.originPage

        val singleItem = binding.goods
        if (AppContext.isDebug) {
            binding.goods.foreground = null
        }
        singleItem.setGoodsInfo(
            item.order.goods.goodsInfo.appId,
            item.order.goods.icon,
            item.order.assetInfo
        )
        singleItem.setGoodsName(item.order.goods.nameFull)
        EvdeNiaReviewTouchHelper.bindGoodsName(
            singleItem,
            item.order.goods.nameFull,
            evdeNiaReviewStateDrawable,
            item.order.inspection,
            EvdeNiaReviewPromptType.LOGIN_EXPIRED,
            2
        )
        singleItem.setTags(item.order.assetInfo.appId, item.order.goods.tagCount, item.order.goods.tags)

        val isCoupon = itemViewContract.isOwner
        val isSelling = item.isSellForAuction
        singleItem.setPadding(getDimenPixel(R.dimen.auction_goods_padding))

        // With isOwner and isSellForAuction, the row shows a stacked icon with a count badge and
        // opens the market goods page. Otherwise it shows one asset and opens goods detail over
        // all listing items.
        if (isCoupon && isSelling) {
            binding.stackGoodsIcon.show()
            singleItem.setIcons(
                iconGoodsId = item.order.assetInfo.appId,
                iconUrl = item.order.assetInfo.assetId,
                iconFloat1Url = null,
                iconFloat2Url = null
            )

            bindGoodsExtra(item.order.assetInfo.appId, item.order.groupData?.name, item.order.groupData?.style)

            singleItem.setBadgeText(getString(R.string.auction_count_format, item.count))
            singleItem.setBadge(null, null)
            PreviewPortal.hide(this)

            binding.goods.setThrottledClickListener {
                MarketGoodsRouter.openMarketGoods(host, item.order.assetInfo.game, item.order.goods.name, MarketGoodsRouter.Type.SELLING, item.order.goods)
            }
        } else {
            binding.stackGoodsIcon.hide()

            singleItem.setIcons(
                iconGoodsId = item.order.assetInfo.appId,
                iconUrl = item.order.assetInfo.assetId,
                iconFloat1Url = if (orderMode == OrderMode.AUTO) null else RemarkFormatter.formatA(item.order.assetInfo.assetId),
                iconFloat2Url = if (orderMode == OrderMode.AUTO) null else RemarkFormatter.formatB(item.order.assetInfo.assetId),
            )
            singleItem.setBadgeText(null)

            // Only appId "730" drops the unlock style.
            if (item.order.assetInfo.appId != "730") {
                bindGoodsExtra(item.order.assetInfo.appId, null, item.order.groupData?.style)
            } else {
                bindGoodsExtra(item.order.assetInfo.appId, null, null)
            }

            singleItem.setBadge(item.order.goods.id, item.order.assetInfo)
            binding.goods.setThrottledClickListener {
                GoodsDetailRouter.open(host, assetId = item.order.assetInfo.assetId, items = itemViewContract.auctionListingItems.map {
                    GoodsDetailItem.create(it.sellingItem, originPage, orderMode, MarketGoodsRouter.Type.SELLING)
                })
            }
        }

        val price = if (item.isRentOrder()) item.order.goods.steamId!!.toDouble() else item.order.price.toDouble()
        val title = SpannableStringBuilder().apply {
            // A price of exactly 0.0 shows a fixed string instead of a formatted amount.
            if (price == 0.0) {
                appendText(singleItem.getString(R.string.auction_zero_price))
            } else {
                val titleColorFlag = getColor(R.color.auction_text_color)
                inSpans(ForegroundColorSpan(titleColorFlag)) {
                    appendText(price.formatDefaultCurrency().toString())
                }
            }
        }

        singleItem.setTitle(
            text = title,
            descriptionColor = singleItem.getAttrColor(R.attr.auction_title_color)
        )
        // A null or non-positive coolDownTime hides the tip.
        val showCoolDownTip = auctionListingItem.coolDownTime?.let { it > 0L } ?: false
        binding.cooldownTipContainer.setVisible(showCoolDownTip && CooldownTipState.shouldShow())
        binding.coolDownTipClose.setThrottledClickListener {
            binding.cooldownTipContainer.hideWithAnimation(View.GONE)
            CooldownTipState.setShown(false)
        }
        singleItem.setSecondaryText(auctionListingItem.coolDownTime)
    }


    fun bindItem(auctionListingItem: AuctionListingItem) {
        val inputData = auctionListingItem.inputData
        this.auctionListingItem = auctionListingItem
        // 起拍价
        binding.startingPrice.removeTextChangedListener(startingPriceWatcher)
        binding.startingPrice.setText(inputData.startingPrice?.toString())
        binding.startingPrice.addTextChangedListener(startingPriceWatcher)
        val startAndEnd = "${auctionListingItem.minPrice.formatDefaultCurrency()} - ${auctionListingItem.maxPrice.formatDefaultCurrency()}"
        binding.startingPrice.setHintString(
            getString(R.string.auction_starting_price_hint, "（$startAndEnd）")
        )
        // 一口价
        binding.buyOutPrice.removeTextChangedListener(buyOutPriceWatcher)
        binding.buyOutPrice.setText(inputData.buyoutPrice?.toString())
        binding.buyOutPrice.addTextChangedListener(buyOutPriceWatcher)
        // 拍卖时间
        updateClosingTimeText(inputData.closingTimeMills)
        binding.closingTime.setThrottledClickListener {
            openClosingTimePicker(auctionListingItem)
        }
        // 保证金
        binding.depositPrice.setText(auctionListingItem.depositPrice.formatDefaultCurrency())

        // 通用方法
        binding.buyOutPrice.setOnFocusChangeListener { _, _ -> updateBuyOutHelpVisibility() }
        binding.buyOutPriceHelp.setThrottledClickListener {
            AuctionHelpDialogs.showBuyOutPriceHelp(context.findActivity<BuffActivity>()!!)
        }
        binding.securityDepositHelp.setThrottledClickListener {
            AuctionHelpDialogs.showSecurityDepositHelp(
                context.findActivity<BuffActivity>()!!,
                auctionListingItem.steamId,
                auctionListingItem.assetKey,
                auctionListingItem.sellOrder
            )
        }

        // Runs once after all fields are filled, so errors and ranges match the bound data.
        validatePrices(auctionListingItem)
    }

    fun refreshInputRanges() {
        auctionListingItem.apply {
            binding.startingPrice.setInputRange("${minPrice.formatDefaultCurrency()} - ${maxPrice.formatDefaultCurrency()}")
            // When minBuyoutPrice exceeds maxBuyoutPrice, the lower bound falls back to
            // previewInfo.maxBid. previewInfo must be non-null in that case.
            val max = if (minBuyoutPrice > maxBuyoutPrice) sellingItem.previewInfo!!.maxBid else minBuyoutPrice
            binding.buyOutPrice.setInputRange("${max.formatDefaultCurrency()} - ${maxBuyoutPrice.formatDefaultCurrency()}")
        }
    }

    fun updateRuleDesc(showRuleDesc: Boolean, ruleDescHtml: String) {
        if (showRuleDesc) {
            // A ViewStub can be inflated only once, so the inflated view and text are cached and
            // reused.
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

    fun focusClosingTime() {
        scrollAndFocus(binding.closingTime, false)
    }

    fun focusStartingPrice() {
        scrollAndFocus(binding.startingPrice, true)
    }

    private fun scrollAndFocus(target: View, requestFocus: Boolean) {
        // Scrolls with an offset of 20 before the optional focus request.
        target.animateScrollTo(20)
        if (requestFocus) {
            target.requestFocus()
        }
    }

    // util
    private fun showHelpDialog(context: Context) {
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
        // A null time shows empty text in the hint color at a smaller size.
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
        val result = itemViewContract.validate(auctionListingItem, resources, errorType)
        when (errorType) {
            // The deposit is refreshed only when buyout validation passes. It copies depositPrice
            // from the item into inputData.
            InputErrorType.BUYOUT_PRICE_REQUIRED, InputErrorType.BUYOUT_PRICE_INPUT_WRONG -> {
                if (result?.isValid == true) {
                    val bidPrice = auctionListingItem.depositPrice
                    // 更新保证金
                    auctionListingItem.inputData.setDepositPrice(bidPrice)
                    binding.depositPrice.setText(auctionListingItem.inputData.depositPrice.formatDefaultCurrency())
                }
            }
            else -> {}
        }
        // A null result clears any previous error.
        val errorText = result?.msg ?: ""
        view.setError(errorText)
    }

    private fun validatePrices(auctionListingItem: AuctionListingItem) {
        // Both errors are set before the help visibility update, which reads the buyout error.
        // Ranges are refreshed last.
        showInputError(auctionListingItem, binding.startingPrice, InputErrorType.STARTING_PRICE_INPUT_WRONG)
        showInputError(auctionListingItem, binding.buyOutPrice, InputErrorType.BUYOUT_PRICE_INPUT_WRONG)
        updateBuyOutHelpVisibility()
        // 刷新输入框的范围
        refreshInputRanges()
    }
    init {
        // Full width and wrap height, since this view is created in code without layout
        // attributes.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
