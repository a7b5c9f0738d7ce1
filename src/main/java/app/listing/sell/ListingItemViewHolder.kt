/*
 * Binds one listing item into a confirmation row, showing either an error view or the item's sell
 * and rent details. updateByState is the entry point: error state 1 shows a read-only message over
 * a mask, while states 0 and 2 show the normal container and go through bindSellAndRent.
 * bindSellAndRent refreshes the sell group (price, bargain text, description, fee-discount coupon)
 * and then the rent group, and only then sets the gap between them. Each step reads shared state
 * from the view model: listingType, isSellMode, coupons and the flatItems list of every row.
 */
package app.listing.sell

import sell.ListingViewModel as SellListingViewModel
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.recyclerview.widget.RecyclerView
import app.like.CurrencyFormatter
import app.like.formatDefaultCurrency
import app.like.formatDualCurrenciesFromDefault
import app.drawable2.TagDrawable
import app.resources.DimenRes
import app.sell2.ListingItem
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.RentPromptTextConfigs
import com.netease.buff.listing.creation.ui.ListingItemConfirmView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import coupon.CouponStatus
import coupon.CouponStatusResolver
import com.netease.buff.databinding.ListingItemConfirmBinding
import prompt.showPromptDialog
import com.netease.buff.R
import span.DrawableSpan
import util.appendSpannable
import util.disableClickWithThreshold
import util.dpToPx
import app.util.dpToPxFloat
import util.getColor
import util.getString
import extensions.hide
import extensions.isDisplayed
import util.setMargins
import util.setShown
import extensions.show
import extensions.toDoubleOrDefault
import extensions.toDoubleSafe

class ListingItemViewHolder(view: ListingItemConfirmView, private val viewModel: SellListingViewModel) : RecyclerView.ViewHolder(view) {

    private val binding: ListingItemConfirmBinding

    init {
        binding = ListingItemConfirmBinding.bind(view)
        // Tapping the compensation hint opens the default compensation-help prompt, and confirming
        // it does nothing more.
        binding.compensationSafeHint.disableClickWithThreshold {
            RentPromptTextConfigs.defaultListingCreationCompensationHelp().showPromptDialog(binding.root.context, onConfirm = { })
        }

        // The 11dp top margin does not depend on any item, so it is set once here rather than on
        // each bind.
        binding.goods.binding.bottomMarginPlaceHolder.setMargins(top = binding.root.resources.dpToPx(11))
    }

    /**
     * Set by updateByState on every bind, so it holds the last item shown in this row and is null
     * until the first bind.
     */
    var currentItem: ListingItem? = null

    /**
     * Returns asset ids, not display names: every id in flatItems except null, blank ones and
     * those equal to this item's id. For example, ids A, B, "", B with item A give [B, B], because
     * duplicates of other ids are kept.
     */
    fun collectOtherItemNames(item: ListingItem): List<String> {
        val errorItemAssetId = item.orderInfo().asset().assetId()
        return viewModel.flatItems.mapNotNull {
            val assetId = it.orderInfo().asset().assetId()
            if (assetId.isNullOrBlank() || assetId == errorItemAssetId) {
                null
            } else {
                assetId
            }
        }
    }

    fun updateByState(item: ListingItem) {
        currentItem = item

        // Any error state other than 0, 1 or 2 matches no branch and leaves the views as they were
        // last bound.
        when (item.errorState()) {
            // 状态 1：显示只读提示与遮罩
            1 -> {
                binding.readOnly.show()
                binding.readOnly.text = viewModel.getErrorMessageFor(item.orderInfo().asset().assetId())
                binding.invalidMask.show()
                binding.container.hide()
                // The goods card is still bound under the mask, but with no tags and no click
                // handler.
                ListingGoodsViewHolder.bindGoods(binding.goods, item, false, viewModel, binding.extra, showTags = false, onClick = null)
            }
            0, 2 -> {
                binding.readOnly.hide()
                binding.invalidMask.hide()
                binding.container.show()
                bindSellAndRent(item)
            }
        }
    }

    /**
     * In sell mode, a locked or non-sellable item hides the row. Otherwise the row is shown only
     * when the user is missing or has bargaining on, and the order's bargainable flag is exactly
     * true. Whenever bargainable is null or false, or bargaining is off for a non-null user, the
     * row is hidden at the end.
     */
    fun updateBargainSetting(item: ListingItem) {
        if (viewModel.isSellMode) {
            if (item.isLocked() || !item.isSellEnabled()) {
                binding.bargainSetting.hide()
                return
            }

            if (item.sellPricing().reservePrice() != null) {
                binding.bargainSetting.text = getString(R.string.bargain_min_price, CurrencyFormatter.formatDefaultPrice(item.sellPricing().reservePrice()!!.toDoubleSafe()))
            } else {
                binding.bargainSetting.hide()
            }

            val user = PersistentConfig.user
            // A missing user counts as bargaining enabled.
            if ((user == null || user.bargainEnabled) && item.orderInfo().sellOrder()?.bargainable != null) {
                if (item.orderInfo().sellOrder()?.bargainable != false) {
                    binding.bargainSetting.show()
                    // An explicit allowBargain of false wins over a reserve price. For example,
                    // with allowBargain null and a reserve of "12.5", the row shows the
                    // minimum-price text for 12.5, and with neither set the row is hidden again.
                    if (item.sellPricing().allowBargain() == false) {
                        binding.bargainSetting.text = getString(R.string.bargain_disabled)
                    } else if (item.sellPricing().reservePrice() != null) {
                        binding.bargainSetting.text = getString(R.string.bargain_min_price, CurrencyFormatter.formatDefaultPrice(item.sellPricing().reservePrice()!!.toDoubleSafe()))
                    } else {
                        binding.bargainSetting.hide()
                    }
                    return
                }
            }

            binding.bargainSetting.hide()
        } else {
            binding.bargainSetting.hide()
        }
    }

    fun bindSellAndRent(item: ListingItem) {
        updateSellGroup(item)
        updateRentGroup(item)
        // The gap is shown only when both groups are visible, so it has to run after both update
        // calls, which decide that visibility.
        binding.sellAndRentGap.setShown(binding.sellGroup.isDisplayed() && binding.rentGroup.isDisplayed())

        ListingGoodsViewHolder.bindGoods(binding.goods, item, false, viewModel, binding.extra, showTags = false, onClick = null)
    }

    /**
     * The coupon row is hidden when there are no coupons, the item is locked, its asset id is null
     * or blank, or it cannot be sold. Otherwise the resolver's status picks the text, and the
     * highlight colour is used only for PICKED.
     */
    fun updateFeeDiscountCoupon(item: ListingItem) {
        if (viewModel.coupons.isEmpty() || item.isLocked()) {
            binding.feeDiscountCoupon.hide()
            return
        }

        val itemAssetId = item.orderInfo().asset().assetId()
        if (itemAssetId == null || itemAssetId.isBlank() || !item.isSellEnabled()) {
            binding.feeDiscountCoupon.hide()
            return
        }

        binding.feeDiscountCoupon.show()


        val itemFeeDiscount = item.sellPricing().feeDiscountCouponId()
        val itemId = item.orderInfo().goods().goods()?.id
        val feeDiscountPriceCeiling = item.sellPricing().price()
        // The coupons picked for the other items go to the resolver along with this item's own
        // ids and its price.
        val otherCouponIds = viewModel.flatItems.filter { it !== item }.mapNotNull { it.sellPricing().feeDiscountCouponId() }
        // The filter above compares by reference, so only this exact object is left out, and items
        // with no chosen coupon drop out through mapNotNull. The item's price is passed as the
        // price ceiling.
        val status = CouponStatusResolver.resolve(item.sellPricing().game, itemId, itemFeeDiscount, feeDiscountPriceCeiling, viewModel.coupons, otherCouponIds)

        val textRes = when (status) {
            CouponStatus.AVAILABLE -> R.string.fee_discount_coupon_available
            CouponStatus.PICKED -> R.string.fee_discount_coupon_picked
            CouponStatus.UNAVAILABLE -> R.string.fee_discount_coupon_unavailable
        }

        binding.feeDiscountCoupon.text = getString(textRes)

        val colorRes = when (status) {
            CouponStatus.AVAILABLE -> R.color.text_secondary
            CouponStatus.UNAVAILABLE -> R.color.text_secondary
            CouponStatus.PICKED -> R.color.text_highlight
        }
        binding.feeDiscountCoupon.setTextColor(getColor(colorRes))
    }

    fun updateRentInfo(item: ListingItem) {
        binding.rentUnitPrice.text = SpannableStringBuilder().apply {
            // When there is no rent price, "-" is shown instead.
            appendSpannable(item.rentPriceText()?.formatDefaultCurrency() ?: "-")
            val span = ForegroundColorSpan(getColor(R.color.text_secondary))
            // The start is captured before the suffix is appended, so the secondary colour covers
            // only the suffix and not the price.
            val start = length
            appendSpannable(getString(R.string.rent_unit_price_suffix))
            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // A missing deposit, or one equal to 0.0, adds the rent-price tag after a space.
            if (item.depositText() == null || item.depositText()?.toDoubleOrDefault(0.0) == 0.0) {
                appendSpannable(" ")
                val resources = binding.rentUnitPrice.resources
                val tag = TagDrawable(
                    resources.dpToPx(10), getColor(R.color.tag_primary), getColor(R.color.tag_secondary), Paint.Style.STROKE,
                    resources.getDimension(DimenRes.tag_corner_radius), resources.dpToPx(4), resources.dpToPx(2), resources.dpToPxFloat(1f),
                    true, getColor(R.color.tag_primary), true
                )
                tag.setText(getString(R.string.rent_price_tag))
                // "X" is a single placeholder character, and the DrawableSpan draws the tag in its
                // place.
                appendSpannable("X", DrawableSpan(tag))
            }
        }

        binding.rentDays.text = SpannableStringBuilder().apply {
            // For example, minDays null and maxRentDays 8 give "1-8", followed by a space and the
            // coloured suffix.
            appendSpannable((item.orderInfo().sellOrder()?.rentOrder?.minDays ?: 1).toString())
            appendSpannable("-")
            appendSpannable(item.maxRentDays().toString())

            val span = ForegroundColorSpan(getColor(R.color.text_secondary))
            val start = length
            appendSpannable(" ")
            appendSpannable(getString(R.string.rent_days_suffix))
            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // A null deposit leaves the deposit field empty.
        binding.rentDeposit.text = item.depositText()?.formatDefaultCurrency()
    }

    /**
     * The rent group is hidden for the sell listing type, and also for any item whose renting is
     * disabled.
     */
    fun updateRentGroup(item: ListingItem) {
        if (viewModel.listingType.isSell()) {
            binding.rentGroup.hide()
            return
        }
        if (!item.isRentEnabled()) {
            binding.rentGroup.hide()
            return
        }

        binding.rentGroup.show()
        updateRentInfo(item)
    }

    fun updateAmount(item: ListingItem) {
        binding.sellPrice.text = formatDualCurrenciesFromDefault(item.sellPricing().price())
    }

    /**
     * For the sell listing type the group is always shown and the description is bound. For other
     * types the group needs selling to be enabled, and the description is always hidden by passing
     * null.
     */
    fun updateSellGroup(item: ListingItem) {
        if (viewModel.listingType.isSell()) {
            binding.sellGroup.show()
            updateAmount(item)
            updateBargainSetting(item)
            updateUserDesc(item)
            updateFeeDiscountCoupon(item)
            return
        }

        if (!item.isSellEnabled()) {
            binding.sellGroup.hide()
            return
        }

        binding.sellGroup.show()
        updateAmount(item)
        updateBargainSetting(item)
        updateUserDesc(null)
        updateFeeDiscountCoupon(item)
    }

    fun updateUserDesc(item: ListingItem?) {
        if (item == null) {
            binding.userDescEdit.hide()
            return
        }

        // A null trimmed note becomes empty, and an empty or blank description hides the field.
        val desc = GoodsItemFullWidthView.trimDescription(item.orderNote()) ?: ""
        if (!desc.isBlank()) {
            binding.userDescEdit.show()
            binding.userDescEdit.text = desc
        } else {
            binding.userDescEdit.hide()
        }
    }
}
