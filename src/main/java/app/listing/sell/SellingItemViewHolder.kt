/*
 * Binds one row of the selling list: an inventory item, either a single asset or a group, with its
 * goods info, an editable price field, a description, a fee-discount coupon button and a
 * bargain-setting button. bind() stores the item and the stacked flag in fields and then runs the
 * render methods; the price watcher, the click listeners set up in init and the review-state
 * drawable all read those fields, so bind must run before the row gets input. Edits are written
 * back into the shared item and reported to the AssetSelectionListener or the adapter. A group row
 * in stacked mode hides the per-asset controls.
 */
package app.listing.sell

import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import asset.AssetTagStore
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.BuffSession
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.listing.creation.ui.SellingActivity
import com.netease.buff.listing.creation.ui.SellingItemView
import com.netease.buff.market.model.SellingAssetSummary
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.buff.market.model.sell.SellGroupDataUnlockStyle
import com.netease.buff.market.view.StateDrawableDelegate
import com.netease.buff.market.view.EvdeNiaReviewStateDrawable
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.userCenter.model.Coupon
import coupon.CouponState
import coupon.FeeDiscountCoupons
import com.netease.buff.databinding.SellingItemViewBinding
import dialog.TextInputDialog
import extensions.appendWithSpan
import extensions.asLaunchable
import extensions.exhaustive
import util.findBaseActivity
import extensions.getColorCompat
import extensions.getFormattedString
import util.getString
import extensions.gone
import extensions.invisible
import extensions.invisibleDebouncingOnClickListener
import extensions.roundPrice
import extensions.shake
import extensions.showRipple
import extensions.toPriceDouble
import extensions.toPriceString
import extensions.visible
import app.game.GameConfig
import com.netease.buff.R
import nav.CouponPicker
import app.listing.router.BargainRouter
import order.OrderMode
import origin.OriginPage
import price.PriceFormatter
import sellingmodel.SellingItem as InventoryItem
import sellingmodel.feeDiscountCouponInfo
import sellingmodel.previousPrice
import sellitem.WeaponCaseReviewState
import state.ItemStateRenderer
import state.RenderReason

/**
 * The adapter is shared by all rows: it supplies the coupon list, the bargain config and every
 * item, so one row's coupon choice is checked against the others.
 */
class SellingItemViewHolder(view: SellingItemView, private val contract: AssetSelectionListener,
                            private val adapter: SellingItemsAdapter, private val originPage: OriginPage, private val orderMode: OrderMode) : RecyclerView.ViewHolder(view), sellingview.PriceRefreshHolder {

    private val binding: SellingItemViewBinding = SellingItemViewBinding.bind(view)

    /**
     * Set by bind(); the watcher, the click listeners and the drawable provider read it, so none
     * of them may run before the first bind.
     */
    private lateinit var item: InventoryItem

    /**
     * Copied from bind() so the watcher can tell a stacked group row apart without a parameter.
     */
    private var stacked: Boolean = false

    /**
     * The first lambda picks the state to draw: a group under review always shows
     * LISTING_REVIEWING, and otherwise the asset's own reviewState is used. The second lambda
     * builds the drawable.
     */
    private val evdeNiaReviewStateDrawable: EvdeNiaReviewStateDrawable by StateDrawableDelegate({
        if (item.isGroup && item.isUnderReview) {
            WeaponCaseReviewState.LISTING_REVIEWING
        } else {
            item.data.reviewState
        }
    }, {
        EvdeNiaReviewStateDrawable(view.resources)
    })

    /**
     * Turns each edit of the price field into item.price and, when bargaining is on and the asset
     * has a sell order, keeps item.diffPrice and the field's reference-price display in step.
     */
    private val priceWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            try {
                // Text that cannot be parsed, including an empty field, throws
                // NumberFormatException and takes the catch branch below.
                val price = s.toString().toDouble()
                if (adapter.bargainConfig.enabled && item.data.sellOrder != null) {
                    // On a price change the reference is the order's previous price, falling back
                    // to "0"; otherwise it is the order's current price.
                    val diffText: String = if (item.isPriceChange) {
                        item.data.sellOrder!!.previousPrice ?: "0"
                    } else {
                        item.data.sellOrder!!.price
                    }
                    // Show the reference price only while the typed price differs from it and no diff is set yet
                    if (!(stacked && item.isGroup) && price.roundPrice() != diffText.toPriceDouble()) {
                        if (item.diffPrice.isNullOrEmpty()) {
                            item.diffPrice = diffText
                            binding.goodsPrice.setDiffPrice(diffText)
                        }
                    } else {
                        item.diffPrice = null
                        binding.goodsPrice.setDiffPrice("")
                    }
                }
                // The listener is told after item.price is updated, so anything it recomputes sees
                // the new value.
                item.price = price
                contract.onPriceChanged()
            } catch (e: NumberFormatException) {
                if (adapter.bargainConfig.enabled && item.data.sellOrder != null) {
                    val diffText: String = if (item.isPriceChange) {
                        item.data.sellOrder!!.previousPrice ?: "0"
                    } else {
                        item.data.sellOrder!!.price
                    }
                    if (stacked && item.isGroup) {
                        item.diffPrice = null
                        binding.goodsPrice.setDiffPrice("")
                    } else {
                        item.diffPrice = diffText
                        binding.goodsPrice.setDiffPrice(diffText)
                    }
                }
                item.price = 0.0
                contract.onPriceChanged()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * The watcher and the listeners are attached once per holder and use whichever item was bound
     * last, so recycling a holder needs no re-registration.
     */
    init {
        binding.goodsPrice.addPriceTextWatcher(priceWatcher)

        binding.userDescEdit.invisibleDebouncingOnClickListener {
            // The dialog starts from the trimmed description and is limited to 40 characters. On
            // confirm, a description that is blank after trimming is stored as "" and the field
            // shows the placeholder text.
            TextInputDialog.show(
                    itemView.context,
                    getString(R.string.selling_desc_dialog_title),
                    GoodsItemFullWidthView.trimDescription(item.description),
                    getString(R.string.selling_desc_dialog_hint),
                    40,
                    onConfirm = { _, dialog, desc ->
                        item.description = GoodsItemFullWidthView.trimDescription(desc.text.toString()) ?: ""
                        if (!item.description.isBlank()) {
                            binding.userDescEdit.text = item.description
                        } else {
                            binding.userDescEdit.text = getString(R.string.selling_desc_empty)
                        }
                        dialog.dismiss()
                    }
            )
        }

        binding.feeDiscountCoupon.invisibleDebouncingOnClickListener {
            pickFeeDiscountCoupon(item)
        }
    }

    fun clearPriceFocus() {
        binding.goodsPrice.clearFocus()
    }

    /**
     * Returns the coupon ids held by other rows of the adapter. Example: rows with ids [null, "a",
     * "b", ""] and current "a" give ["b"]; null and blank ids are dropped.
     */
    fun getCouponIdsPickedByOthers(item: InventoryItem): List<String> {
        val currentCouponId = item.feeDiscountCouponId
        return adapter.items.map { it.feeDiscountCouponId }.filter { it.isNullOrBlank().not() && it != currentCouponId }.mapNotNull { it }
    }

    /**
     * Works out which coupons this item may use, shakes the button when there are none, and
     * otherwise opens the hosting SellingActivity's picker. When the picker returns, the item's
     * coupon is updated and every row is redrawn.
     */
    fun pickFeeDiscountCoupon(item: InventoryItem) {
        val itemCouponId = item.feeDiscountCouponId
        // The lambda finds the coupon originally attached to the item's sell order. It first looks
        // it up by id in the current coupon list, then in the adapter's per-order map; with no
        // sell order it yields null.
        val hasOriginalCoupon = FeeDiscountCoupons.hasOriginalCoupon(item.data.feeDiscountCouponInfo?.id, adapter.coupons) { coupons, originalCouponId ->
            item.data.sellOrder?.id?.let { orderId ->
                val coupon = coupons.firstOrNull {
                    it.id == originalCouponId
                } ?: adapter.originalCouponsByOrderId[orderId]
                coupon
            }
        }
        // Applicability depends on game and goods id and leaves out coupons other rows have
        // already taken, so the result changes as other rows pick.
        val availableCoupons = FeeDiscountCoupons.getApplicableCoupons(item.data.assetInfo.game, item.data.assetInfo.goodsId,
                item.data.feeDiscountCouponInfo?.id, adapter.coupons, getCouponIdsPickedByOthers(item))
        if (availableCoupons.isEmpty()) {
            binding.feeDiscountCoupon.shake()
            return
        }
        // Outside a SellingActivity the picker has no host and the tap is ignored.
        val sellingActivity = binding.root.context.findBaseActivity() as? SellingActivity ?: return
        // The picker receives the current choice, the ids of applicable coupons in the IN_USE
        // state, the ids taken by other rows, and the order's original coupon id only when that
        // coupon was found above.
        sellingActivity.showCouponPicker(
                itemCouponId,
                availableCoupons.filter { it.state == Coupon.State.IN_USE.value }.map(Coupon::id),
                getCouponIdsPickedByOthers(item),
                if (hasOriginalCoupon) item.data.sellOrder?.feeDiscountCouponInfo?.id else null,
                { result ->
                    when (result.action) {
                        // UNCHANGED keeps the current coupon, NONE clears it, and SELECTED stores
                        // the chosen id, which is null if the result carries no coupon.
                        CouponPicker.Action.UNCHANGED -> Unit
                        CouponPicker.Action.NONE -> {
                            item.feeDiscountCouponId = null
                            Unit
                        }
                        CouponPicker.Action.SELECTED -> {
                            item.feeDiscountCouponId = result.coupon?.id
                            Unit
                        }
                    }.exhaustive
                    // A non-empty coupon list in the result replaces the adapter's copy before the
                    // refresh, so every row checks against it.
                    val coupons = result.coupons
                    if (!coupons.isNullOrEmpty()) {
                        adapter.updateCoupons(coupons)
                    }
                    adapter.refreshCoupons()
                    // Every row is redrawn, not only this one, because the coupons taken by this
                    // row change the state shown on the others.
                    adapter.notifyDataSetChanged()
                },
                GameConfig.hasProtectedPattern(item.data.assetInfo.appId),
                item.data.goods.sourceId,
                item.data.assetInfo.goodsId
        )
    }

    /**
     * The fields are set before any render call, since the renderers and the listeners read them.
     */
    fun bind(position: Int, item: InventoryItem, lastOne: Boolean, stacked: Boolean, readOnly: Boolean) {
        this.item = item
        this.stacked = stacked
        renderGoods(item, stacked)
        renderDescription(position, item, stacked)
        renderFeeDiscountCoupon(item, stacked)
        renderPrice(item, lastOne, readOnly)
    }

    /**
     * When both notice and extra are null the extra view is hidden; otherwise setExtra gets both.
     */
    fun renderExtra(appId: String?, notice: String?, extra: SellGroupDataUnlockStyle?) {
        if (notice == null && extra == null) {
            binding.extra.gone()
        } else {
            binding.extra.setExtra(appId, notice, extra)
        }
    }

    fun renderFeeDiscountCoupon(item: InventoryItem, stacked: Boolean) {
        // The button is hidden when there are no coupons, for price changes, and for stacked group
        // rows.
        if (adapter.coupons.isEmpty() || item.isPriceChange || (stacked && item.isGroup)) {
            binding.feeDiscountCoupon.gone()
            return
        }

        binding.feeDiscountCoupon.visible()

        // The button text and color follow the computed state; PICKED has its own color, and
        // AVAILABLE and UNAVAILABLE share one.
        val state = FeeDiscountCoupons.getCouponState(item.data.assetInfo.game, item.data.assetInfo.goodsId,
                item.feeDiscountCouponId, item.data.feeDiscountCouponInfo?.id, adapter.coupons, getCouponIdsPickedByOthers(item))

        binding.feeDiscountCoupon.text = getString(when (state) {
            CouponState.AVAILABLE -> R.string.fee_discount_coupon_available
            CouponState.PICKED -> R.string.fee_discount_coupon_picked
            CouponState.UNAVAILABLE -> R.string.fee_discount_coupon_unavailable
        })

        binding.feeDiscountCoupon.setTextColor(getColorCompat(when (state) {
            CouponState.AVAILABLE, CouponState.UNAVAILABLE -> R.color.coupon_text
            CouponState.PICKED -> R.color.coupon_text_picked
        }))
    }

    /**
     * Draws the goods card: icon, state overlay, the labelled reference price, tags and the price
     * hint. It then branches on whether the row is a stacked group, which decides the subtitle,
     * header, asset details, click target and bargain button.
     */
    fun renderGoods(item: InventoryItem, stacked: Boolean) {
        val goodsItem = binding.goods

        // A price change needs goods.currentPrice to be non-null, or the !! throws. Other items
        // use lowestPrice.
        val price = if (item.isPriceChange) {
            item.data.goods.currentPrice!!.toDouble()
        } else {
            item.data.lowestPrice.toDouble()
        }

        goodsItem.renderIcon(item.data.goods.goodsInfo.iconUrl, item.data.goods.appId, item.data.assetInfo)
        ItemStateRenderer.render(goodsItem, item.data.goods.statusText, evdeNiaReviewStateDrawable,
                if (item.isGroup) item.groupStates else item.data.states, RenderReason.LOGIN_EXPIRED)

        // The label is drawn at 0.77 and the price at 0.923 of normal size. A price of exactly 0.0
        // shows the "none" text in place of a formatted amount.
        val priceText = SpannableStringBuilder()
        priceText.appendWithSpan(getString(if (item.isPriceChange) R.string.selling_price_label_change else R.string.selling_price_label),
                RelativeSizeSpan(0.77F))
        priceText.appendWithSpan(" ")
        priceText.appendWithSpan(
                if (price == 0.0) getString(R.string.selling_price_none)
                else PriceFormatter.formatPriceSpanned(price, color = getColorCompat(R.color.price_text)),
                RelativeSizeSpan(0.923F))

        goodsItem.setSubInformation(priceText)
        goodsItem.setGoodsTags(item.data.assetInfo.appId, item.data.goods.tags, item.data.goods.tagStyle)
        // The hint is the currency symbol, a narrow no-break space (U+202F) and a hint text that
        // depends on whether this is a price change.
        binding.goodsPrice.hint = PriceFormatter.currencySymbol() + "\u202f" + if (item.isPriceChange) getString(R.string.selling_price_hint_change) else getString(R.string.selling_price_hint)

        when {
            // A stacked group shows a count subtitle and no header or asset details. Tapping it
            // opens the goods page rather than a single asset.
            stacked && item.isGroup -> {

                binding.stackGoodsIcon.visible()

                goodsItem.setAssetTag(item.data.assetInfo.appId, item.data.assetInfo.assetId, null, null)
                renderExtra(item.data.assetInfo.appId, item.data.groupData?.notice, item.data.groupData?.unlockStyle)
                goodsItem.setSubtitle(getFormattedString(R.string.selling_group_count, item.groupCount))
                goodsItem.setHeader(null, null)
                goodsItem.setAssetDetails(null, originPage = originPage)
                goodsItem.invisibleDebouncingOnClickListener {
                    MarketGoodsRouter.openGoods(itemView.context.asLaunchable(), item.data.assetInfo.game, item.data.goods.id, cacheData = item.data.goods)
                }

                binding.bargainSetting.gone()
            }
            else -> {
                binding.stackGoodsIcon.gone()

                // In AUTO order mode no locally stored tag or tag color is passed; in other modes
                // they are read from AssetTagStore by assetId.
                goodsItem.setAssetTag(item.data.assetInfo.appId, item.data.assetInfo.assetId,
                        if (orderMode == OrderMode.AUTO) null else AssetTagStore.getTag(item.data.assetInfo.assetId),
                        if (orderMode == OrderMode.AUTO) null else AssetTagStore.getTagColor(item.data.assetInfo.assetId))
                goodsItem.setSubtitle(null)

                // For appId "730" no unlock style is passed; any other game gets the group's
                // unlock style.
                if (item.data.assetInfo.appId != "730") {
                    renderExtra(item.data.assetInfo.appId, null, item.data.groupData?.unlockStyle)
                } else {
                    renderExtra(item.data.assetInfo.appId, null, null)
                }

                goodsItem.setHeader(item.data.goods.name, item.data.assetInfo)
                // Every adapter item is passed as a related asset summary, so the details view
                // gets the whole list along with this asset.
                goodsItem.setAssetDetails(item.data.assetInfo, sellOrderId = item.data.sellOrder?.id, editable = true, originPage = originPage,
                        relatedAssets = adapter.items.map { other ->
                            SellingAssetSummary.from(other, originPage, orderMode)
                        })

                if (adapter.bargainConfig.enabled) {
                    if (item.isPriceChange) {
                        binding.bargainSetting.gone()
                    } else {
                        val order = item.data.sellOrder
                        val user = BuffSession.user

                        // The bargain button needs a sell order, goods that do not forbid
                        // bargaining (null counts as allowed), and either no logged-in user or a
                        // user who can bargain.
                        if ((user == null || user.canBargain) && order != null && item.data.goods.allowBargain != false) {
                            binding.bargainSetting.visible()
                            // The text order is: bargaining turned off, then a set minimum price,
                            // then the plain label.
                            if (item.data.bargainEnabled == false) {
                                binding.bargainSetting.text = getString(R.string.bargain_setting_disabled)
                            } else if (item.data.bargainMinPrice != null) {
                                binding.bargainSetting.text = getFormattedString(R.string.bargain_setting_min_price,
                                        PriceFormatter.formatPrice(item.data.bargainMinPrice!!.toPriceDouble()))
                            } else {
                                binding.bargainSetting.text = getString(R.string.bargain_setting)
                            }
                            binding.bargainSetting.invisibleDebouncingOnClickListener {
                                // An unparsable config minimum becomes 0.0, so only an empty price
                                // field blocks the dialog. Example: minimum "5", price 3.0 shows
                                // the too-low toast with the rounded minimum.
                                val min = adapter.bargainConfig.minPrice.toDoubleOrNull() ?: 0.0
                                if (binding.goodsPrice.text.isNullOrEmpty()) {
                                    BuffActivity.toast(itemView.context, getString(R.string.bargain_setting_price_empty), 0)
                                } else {
                                    if (item.price < min) {
                                        BuffActivity.toast(itemView.context,
                                                getFormattedString(R.string.bargain_setting_price_too_low, PriceFormatter.formatPrice(min.roundPrice())), 0)
                                    } else {
                                        BargainRouter.startBargainSetting(itemView.context.asLaunchable(),
                                                bargainSettingItem = BargainSettingItem.create(order, item.data.bargainEnabled ?: true, item.data.bargainNote,
                                                        item.data.bargainMinPrice, item.data.goods.name, item.price.toString())
                                                        .copy(feeDiscountCouponId = item.feeDiscountCouponId))
                                    }
                                }
                            }
                        } else {
                            binding.bargainSetting.gone()
                        }
                    }
                } else {

                    binding.bargainSetting.gone()
                }
            }
        }
    }

    /**
     * editState 1 and 2 both swap the input for a read-only view and disable description, bargain
     * and coupon. State 1 gets its text from the listener, and state 2 shows the item's own price.
     * Any other value keeps the field editable unless readOnly.
     */
    fun renderPrice(item: InventoryItem, lastOne: Boolean, readOnly: Boolean) {
        when (item.editState) {
            1 -> {
                binding.goodsPrice.invisible()
                binding.goodsPriceReadOnly.visible()
                binding.goodsPriceReadOnly.setBackgroundResource(R.drawable.bg_price_read_only)
                binding.goodsPriceReadOnly.setTextColor(getColorCompat(R.color.text_read_only))
                binding.userDescEdit.isEnabled = false
                binding.bargainSetting.isEnabled = false
                binding.feeDiscountCoupon.isEnabled = false

                binding.goodsPriceReadOnly.text = contract.getReadOnlyPriceText(item.data.assetInfo.assetId)
            }
            2 -> {
                binding.goodsPrice.invisible()
                binding.goodsPriceReadOnly.visible()
                binding.goodsPriceReadOnly.setBackgroundResource(R.drawable.bg_price_read_only)
                binding.goodsPriceReadOnly.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.price_read_only))
                binding.goodsPriceReadOnly.text = item.price.toPriceString()

                binding.userDescEdit.isEnabled = false
                binding.bargainSetting.isEnabled = false
                binding.feeDiscountCoupon.isEnabled = false
            }
            else -> {
                binding.goodsPrice.visible()
                binding.goodsPriceReadOnly.gone()

                // The last row's keyboard action is DONE and the others' is NEXT, which moves
                // focus through the rows' price fields in order.
                if (lastOne) {
                    binding.goodsPrice.setImeOptions(EditorInfo.IME_ACTION_DONE)
                } else {
                    binding.goodsPrice.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                }
                // A non-positive price is shown as an empty field so the hint appears, and no
                // reference price is set.
                if (item.price <= 0.0) {
                    binding.goodsPrice.setText("")
                } else {
                    // Same as !(stacked && isGroup) && bargaining on: only then is the stored
                    // diffPrice shown, and the reference is set before the text.
                    if (stacked && item.isGroup || !adapter.bargainConfig.enabled) {
                        binding.goodsPrice.setDiffPrice("")
                    } else {
                        binding.goodsPrice.setDiffPrice(item.diffPrice ?: "")
                    }
                    binding.goodsPrice.setText(item.price.toPriceString())
                }

                // With readOnly set, the whole row is disabled, not only the price field.
                binding.goodsPrice.setIsEnable(!readOnly)
                binding.userDescEdit.isEnabled = !readOnly
                binding.bargainSetting.isEnabled = !readOnly
                binding.feeDiscountCoupon.isEnabled = !readOnly
            }
        }
    }

    fun renderDescription(position: Int, item: InventoryItem, stacked: Boolean) {
        val customizedTextView = binding.userDescEdit

        when {
            item.isPriceChange -> {
                customizedTextView.gone()
            }
            // The second condition means "not a stacked group"; stacked single assets can still be
            // edited.
            contract.isDescriptionEditable(position) && (!stacked || stacked && !item.isGroup) -> {
                val modifiedTitle = GoodsItemFullWidthView.trimDescription(item.description)
                // The field shows the stored description, or the placeholder when the trimmed text
                // is null or blank.
                customizedTextView.text = if ((modifiedTitle ?: "").isBlank()) getString(R.string.selling_desc_empty) else item.description
                customizedTextView.visible()
            }
            else -> {
                customizedTextView.gone()
            }
        }
    }

    /** The screen selected this row: its price field is highlighted and focused. */
    override fun refreshPrice() = highlightAndFocusPrice()

    /**
     * The ripple starts at the field's horizontal center on the top edge and lasts 400 ms. Focus
     * is requested after 400 ms and the keyboard shown 100 ms later, 500 ms in total.
     */
    fun highlightAndFocusPrice() {
        binding.goodsPrice.showRipple(binding.goodsPrice.width / 2, 0, 400L)

        // The no-argument Handler is tied to the calling thread's looper, so this must be called
        // on the main thread to touch the views.
        val handler = Handler()
        handler.postDelayed({
            binding.goodsPrice.requestFocus()
            handler.postDelayed({
                binding.goodsPrice.visibleKeyboard()
            }, 100L)
        }, 400L)
    }
}
