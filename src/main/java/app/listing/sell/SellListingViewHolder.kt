/*
 * Binds one row of the listing-creation list, where a single item is put up for sale, for rent or
 * both. bindListing stores the item and the stack flag. bindItem and the three visibility passes
 * then decide which type, sell and rent views show, based on the page's listing type, the item's
 * mode and its sale type. bindEditGroup fills the edit fields. Text watchers attached once in init
 * write every edit back into item.prices or item.rentInfo, and focus loss on each rent field runs
 * its range check. The companion's bindGoodsItem and bindPrice draw the goods header from
 * parameters alone and hold no holder state.
 */
package app.listing.sell

import sell.ListingViewModel as SellListingViewModel
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.text.color
import androidx.recyclerview.widget.RecyclerView
import app.badge.LazyStateDelegate
import app.badge.EvdeNiaReviewStateDrawable
import com.netease.buff.R as CommonR
import app.coupon.CouponEligibility
import coupon.CouponStatus
import app.dialog.DescriptionDialog
import app.game.GameConfig
import app.like.CurrencyFormatter
import app.like.formatDefaultCurrency
import com.netease.buff.R
import app.listing.router.BargainRouter
import app.listing.router.ListingCreationRouter
import app.listing.router.MembershipRouter
import com.netease.buff.databinding.SellListingBinding
import order.OrderMode
import app.price.AssetPriceHints
import app.prompt.showPrompt
import app.sell2.ListingItem
import app.sell2.ListingPreviewState
import util.appendText
import util.dpToPx
import util.findActivity
import app.util.formatPriceInput
import util.getColor
import app.util.getDimen
import util.getString
import extensions.getStringFormat
import app.util.getText
import app.util.getTextWithArg
import extensions.hide
import util.parseCents
import extensions.resolveColor
import app.util.scrollTo
import util.setClickAction
import ext.setGone
import extensions.setVisible
import extensions.show
import extensions.showKeyboard
import app.util.showTooltip
import util.toCents
import extensions.toLaunchable
import app.evdenia.review.PromptType
import app.evdenia.review.EvdeNiaReviewTouchHelper
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.RentPromptTextConfigs
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.listing.creation.ui.ListingActivity
import com.netease.buff.listing.creation.ui.ListingItemView
import com.netease.buff.market.model.InspectEntry
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.buff.market.model.sell.SellGroupDataUnlockStyle
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthExtraView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.widget.view.ListingPriceEditText
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * One holder is rebound to many items, so every listener attached in init reads the current item
 * property when it fires rather than keeping the item it was created with.
 */
class SellListingViewHolder(
    view: ListingItemView,
    private val getCouponLauncher: ActivityResultLauncher<Intent>,
    private val viewModel: SellListingViewModel
) :
    RecyclerView.ViewHolder(view) {

    private val binding = SellListingBinding.bind(view)

    /**
     * Assigned only in bindListing. The watchers, validators and click actions all read it, so any
     * of them firing before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var item: ListingItem

    /**
     * Whether the list currently shows stacked groups. It is passed to updateSummary, and when
     * combined with item.isGroupStack it hides per-item controls such as bargain, description and
     * coupon.
     */
    private var stackMode = false

    private val sellPriceWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            try {
                val price = s.toString().toDouble()
                item.prices.setSellPrice(price)
                viewModel.updateSummary(stackMode)
            } catch (e: NumberFormatException) {
                // 不合法输入也需要置空
                item.prices.setSellPrice(0.0)
                viewModel.updateSummary(stackMode)
            }
        }
    }

    /**
     * The first lambda picks the state handed to LazyStateDelegate: a group stack with rent days
     * always gives LISTING_REVIEWING, and any other item gives its own previewState. The second
     * lambda builds the drawable from the view's resources.
     */
    private val evdeNiaReviewStateDrawable
            by LazyStateDelegate<ListingPreviewState, EvdeNiaReviewStateDrawable>({
                if (item.isGroupStack && item.hasRentDays) {
                    ListingPreviewState.LISTING_REVIEWING
                } else item.data.previewState
            }, {
                EvdeNiaReviewStateDrawable(view.resources)
            })

    /**
     * Keeps the text from before each change, so the error message and activated look are cleared
     * only when the text really changed. The parsed deposit goes to item.rentInfo, and empty or
     * malformed text is stored as null. This watcher does not call updateSummary.
     */
    private val rentDepositWatcher: TextWatcher = object : TextWatcher {
        private var previousText: CharSequence? = null
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            previousText = s?.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (s.toString() != previousText.toString()) {
                // 修改文本时，取消错误提示
                binding.rentDepositEdit.error = ""
                binding.rentDepositEdit.isActivated = false
            }
            val price = s.toString().toDoubleOrNull()
            item.rentInfo.setDeposit(
                price
            )
        }
    }

    /**
     * Uses the same change check as the deposit watcher. It stores the unit price, or null for
     * text that does not parse, and then refreshes the summary, because the unit price feeds into
     * it.
     */
    private val rentUnitPriceWatcher: TextWatcher = object : TextWatcher {
        private var previousText: CharSequence? = null
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            previousText = s?.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (s.toString() != previousText.toString()) {
                // 修改文本时，取消错误提示
                binding.rentUnitPriceEdit.error = ""
                binding.rentUnitPriceEdit.isActivated = false
            }
            item.rentInfo.setUnitPrice(
                s.toString().toDoubleOrNull()
            )
            viewModel.updateSummary(stackMode)
        }
    }

    /**
     * Days are parsed as an Int, so an empty field or a decimal such as "3.5" stores null. A value
     * outside the allowed range is stored exactly as typed; validateRentDays clamps it only when
     * the field loses focus.
     */
    private val rentDaysWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val days = s.toString().toIntOrNull()
            item.rentInfo.setDays(days)
            viewModel.updateSummary(stackMode)
        }
    }

    /**
     * Shown or hidden as a group by updateSellPriceVisibility. Members such as the bargain,
     * description and coupon rows may be hidden again by their own update methods right
     * afterwards.
     */
    private val sellOnlyViews = listOf(
        binding.sellPriceLabel,
        binding.sellPriceEdit,
        binding.userDescEdit,
        binding.feeDiscountCoupon,
        binding.bargainSetting,
        binding.sellBottomBar
    )

    /**
     * Shown or hidden as a group by updateTextFieldVisibility. It covers the labels and edits for
     * deposit, days and unit price.
     */
    private val rentOnlyTextViews = listOf(
        binding.rentDepositLabel,
        binding.rentDepositEdit,
        binding.rentDaysLabel,
        binding.rentDaysMin,
        binding.rentDaysMax,
        binding.rentDaysSeparator,
        binding.rentUnitPriceLabel,
        binding.rentUnitPriceEdit
    )

    /**
     * Shown or hidden as a group by updateTypeVisibility, which may then show or hide single
     * members again after the group call.
     */
    private val typeViews = listOf(
        binding.type,
        binding.typeLadder,
        binding.typeDescription,
        binding.typeTopDivider,
        binding.typeBottomDivider
    )

    /**
     * Runs once per holder. The listeners set here survive every rebind because they look up item
     * and stackMode each time they fire.
     */
    init {
        binding.sellPriceEdit.addTextChangedListener(sellPriceWatcher)
        binding.rentDepositEdit.addTextChangedListener(rentDepositWatcher)
        // Range checks run on focus loss rather than on every keystroke, so partial input, such as
        // "1" on the way to "15", is not flagged while the user is still typing.
        binding.rentDepositEdit.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                validateRentDeposit()
            }
        }
        binding.rentUnitPriceEdit.addTextChangedListener(rentUnitPriceWatcher)
        binding.rentUnitPriceEdit.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                validateRentUnitPrice()
            }
        }
        // Only the max-days field is editable. rentDaysMin is a label, and clicking it shows a
        // tooltip.
        binding.rentDaysMax.addTextChangedListener(rentDaysWatcher)
        binding.rentDaysMax.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                validateRentDays()
            }
        }
        // Opens the description dialog with the trimmed current description and 40 as its last
        // argument. The entered text is trimmed again, a null trim result becomes an empty
        // description, and a blank result shows the placeholder string.
        binding.userDescEdit.setClickAction {
            DescriptionDialog.show(
                itemView.context,
                getString(R.string.user_desc_dialog_title),
                GoodsItemFullWidthView.trimDescription(item.description),
                getString(R.string.user_desc_dialog_hint),
                40
            ) { _, dialog, desc ->
                item.setDescription(GoodsItemFullWidthView.trimDescription(desc.text.toString()) ?: "")
                if (item.description.isNotBlank()) binding.userDescEdit.text = item.description
                else binding.userDescEdit.text = getString(R.string.user_desc_empty)
                dialog.dismiss()
            }
        }
        binding.feeDiscountCoupon.setClickAction {
            showFeeDiscountCouponDialog(item)
        }
        // Changing the sale type reruns refreshItem, so the selected chip, the sell controls and
        // the rent fields all match the new type.
        binding.typeSellAndRent.setClickAction {
            item.setSaleType(ListingItem.SaleType.SELL_AND_RENT)
            refreshItem()
        }
        binding.typeRent.setClickAction {
            item.setSaleType(ListingItem.SaleType.RENT)
            refreshItem()
        }
        binding.rentDaysMin.setClickAction {
            binding.root.showTooltip(getString(R.string.rent_days_min_tip))
        }
    }

    /**
     * Runs the three visibility passes and then draws only the header price. The sell divider
     * shows only when both the sell section and the rent inputs are visible. The edit fields are
     * filled later by bindEditGroup.
     */
    private fun bindItem(item: ListingItem) {
        updateTypeVisibility(item)
        val isSellPriceVisible = updateSellPriceVisibility(item)
        val isInputVisible = updateTextFieldVisibility(item)
        bindPrice(binding.goods, item, viewModel.listingType)
        binding.sellDivider.setVisible(isSellPriceVisible && isInputVisible)
    }

    /**
     * 控制出售价格变化
     *
     * @return true表示需要展示出售价格/汇总价格的UI，false反之
     */
    fun updateSellPriceVisibility(item: ListingItem): Boolean {
        // Sell mode wins over sale type. Otherwise, RENT hides the sell controls, and SELL or
        // SELL_AND_RENT shows them. The result tells the caller whether the sell section is
        // visible.
        when {
            item.mode.isSellMode -> {
                sellOnlyViews.map {
                    it.show()
                }
                // New listings get a different sell-price hint from existing ones.
                if (item.isNewListing) binding.sellPriceEdit.setHintString(getString(R.string.sell_price_hint_new_listing))
                else binding.sellPriceEdit.setHintString(getString(R.string.sell_price_hint))
                updateBargainSetting(item, stackMode)
                updateUserDescription(item, stackMode)
                updateFeeDiscountCoupon(item, stackMode)
                return true
            } // sell listing
            item.saleType == ListingItem.SaleType.RENT -> {
                sellOnlyViews.map {
                    it.hide()
                }
                return false
            } // rent-only listing
            item.saleType == ListingItem.SaleType.SELL_AND_RENT ||
                    item.saleType == ListingItem.SaleType.SELL -> {
                sellOnlyViews.map {
                    it.show()
                }
                if (item.isNewListing) binding.sellPriceEdit.setHintString(getString(R.string.sell_price_hint_new_listing))
                else binding.sellPriceEdit.setHintString(getString(R.string.sell_price_hint))
                updateBargainSetting(item, stackMode)
                // Passing null hides the description, so the description row can show only in the
                // sell-mode branch above.
                updateUserDescription(null, stackMode)
                updateFeeDiscountCoupon(item, stackMode)
                return true
            } // rent-and-sell listing / sell-only listing
            else -> return true
        }
    }

    /**
     * 控制出租价格变化
     *
     * @return true表示需要展示出租UI，false反之
     */
    fun updateTextFieldVisibility(item: ListingItem): Boolean = when (item.mode) {
        // The rent fields never show on sell pages and always show on change-price rent pages. On
        // listing-rent pages they show only for an existing, rent-enabled item whose sale type
        // includes renting. For example, LISTING_RENT with isNewListing true hides them even when
        // the sale type is RENT.
        ListingCreationRouter.ListingType.LISTING_SELL -> {
            rentOnlyTextViews.map {
                it.hide()
            }
            false
        } // sell listing
        ListingCreationRouter.ListingType.LISTING_RENT -> {
            if (item.isNewListing || !item.data.isRentEnabled) {
                rentOnlyTextViews.map {
                    it.hide()
                }
                false
            } else {
                when (item.saleType) {
                    ListingItem.SaleType.RENT -> {
                        rentOnlyTextViews.map {
                            it.show()
                        }
                        true
                    } // rent-only listing
                    ListingItem.SaleType.SELL_AND_RENT -> {
                        rentOnlyTextViews.map {
                            it.show()
                        }
                        true
                    } // sell-and-rent-both listing
                    ListingItem.SaleType.SELL -> {
                        rentOnlyTextViews.map {
                            it.hide()
                        }
                        false
                    } // sell-only listing
                }
            }
        } // rent listing
        ListingCreationRouter.ListingType.CHANGE_PRICE_SELL -> {
            rentOnlyTextViews.map {
                it.hide()
            }
            false
        } // change-price sell listing
        ListingCreationRouter.ListingType.CHANGE_PRICE_RENT -> {
            rentOnlyTextViews.map {
                it.show()
            }
            true
        } // change-price rent listing
        // Fast-auction items make error() throw IllegalStateException, so callers must remove them
        // before binding.
        ListingCreationRouter.ListingType.LISTING_FAST_AUCTION -> error("this branch should've been filtered")
    }

    /**
     * Sets the keyboard action so that the last row's final field shows Done and every other field
     * shows Next. In rent modes the deposit field counts as the row's final field.
     */
    fun bindEditGroup(item: ListingItem, lastOne: Boolean) {
        binding.editGroup.show()
        // bindPrices calls setText on the edit fields, which fires the watchers from init against
        // the item that bindListing just stored.
        bindPrices(item)
        when (item.mode) {
            ListingCreationRouter.ListingType.LISTING_SELL,
            ListingCreationRouter.ListingType.CHANGE_PRICE_SELL -> {
                if (lastOne) binding.sellPriceEdit.imeOptions = EditorInfo.IME_ACTION_DONE
                else binding.sellPriceEdit.imeOptions = EditorInfo.IME_ACTION_NEXT
            }
            ListingCreationRouter.ListingType.LISTING_RENT,
            ListingCreationRouter.ListingType.CHANGE_PRICE_RENT -> {
                binding.sellPriceEdit.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.rentUnitPriceEdit.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.rentDaysMax.imeOptions = EditorInfo.IME_ACTION_NEXT
                if (lastOne) binding.rentDepositEdit.imeOptions = EditorInfo.IME_ACTION_DONE
                else binding.rentDepositEdit.imeOptions = EditorInfo.IME_ACTION_NEXT
            }
            // Throws IllegalStateException for fast auction, just as the visibility passes do.
            ListingCreationRouter.ListingType.LISTING_FAST_AUCTION ->
                error("this branch should've been filtered")
            else -> {
            }
        }
    }

    fun updateTypeVisibility(item: ListingItem) {
        // Switches on the page-wide listingType from the view model, not on item.mode.
        when (viewModel.listingType) {
            ListingCreationRouter.ListingType.LISTING_SELL -> {
                typeViews.map {
                    it.hide()
                }
            }
            ListingCreationRouter.ListingType.LISTING_RENT -> {
                if (item.isNewListing) {
                    typeViews.map { it.hide() }
                } else {
                    typeViews.map { it.show() } // 租赁上架，始终都是混卖&纯租的选择
                    // The plain type label is hidden here. The other type views stay visible, and
                    // the selected state on typeSellAndRent and typeRent marks the current sale
                    // type.
                    binding.type.hide()
                    if (item.data.isRentEnabled) {
                        when (item.saleType) {
                            ListingItem.SaleType.RENT -> {
                                binding.typeSellAndRent.isSelected = false
                                binding.typeRent.isSelected = true
                            }
                            ListingItem.SaleType.SELL_AND_RENT -> {
                                binding.typeRent.isSelected = false
                                binding.typeSellAndRent.isSelected = true
                            }
                            // A rent-enabled item whose sale type is SELL on a listing-rent page
                            // throws IllegalArgumentException.
                            ListingItem.SaleType.SELL -> throw IllegalArgumentException("list type unmatch ")
                        }
                    } else {
                        // For items that are not rent-enabled, the whole type block is hidden
                        // again after the group show above.
                        typeViews.map { it.hide() }
                    }
                }
            }
            ListingCreationRouter.ListingType.CHANGE_PRICE_SELL -> {
                typeViews.map {
                    it.hide()
                }
            }
            // A change-price rent page shows the current sale type as read-only text and hides the
            // ladder.
            ListingCreationRouter.ListingType.CHANGE_PRICE_RENT -> {
                typeViews.map {
                    it.show()
                }
                binding.typeLadder.hide()
                binding.type.show()
                binding.type.text = when (item.saleType) {
                    ListingItem.SaleType.RENT -> getString(R.string.listing_type_rent)
                    ListingItem.SaleType.SELL_AND_RENT -> getString(R.string.listing_type_sell_and_rent)
                    ListingItem.SaleType.SELL -> getString(R.string.listing_type_sell)
                }
            } // change-price rent listing
            ListingCreationRouter.ListingType.LISTING_FAST_AUCTION ->
                error("this branch should've been filtered")
        }
    }

    fun updateUserDescription(item: ListingItem?, stacked: Boolean) {
        // The description is hidden for a null or new item, outside sell mode, and for group
        // stacks in stack mode. Otherwise it shows the untrimmed description, or the placeholder
        // when the trimmed text is null or blank.
        with(binding.userDescEdit) {
            if (item == null || item.isNewListing) hide()
            else if (!viewModel.isSellMode || (stacked && item.isGroupStack)) hide()
            else {
                val desc = GoodsItemFullWidthView.trimDescription(item.description)
                text = if (desc.isNullOrBlank()) getString(R.string.user_desc_empty)
                else item.description
                show()
            }
        }
    }

    /**
     * A null input or a missing bound counts as in range, so an empty field never fails. Both
     * bounds are inclusive: with bounds 1.0 and 5.0, 5.0 passes and 5.01 fails.
     */
    fun isInRange(inputValue: Double?, minRange: Double?, maxRange: Double?) =
        if (minRange != null && maxRange != null) {
            inputValue == null || minRange <= inputValue && inputValue <= maxRange
        } else true

    /**
     * Runs all three checks for their effects on the fields and ignores the Boolean each one
     * returns.
     */
    fun validateAllRanges() {
        validateRentDeposit()
        validateRentDays()
        validateRentUnitPrice()
    }

    /**
     * When both deposit bounds exist, an out-of-range value marks the field activated and sets an
     * error naming the formatted bounds, and an in-range value clears both. With a bound missing
     * it returns true and leaves the field's error state as it was.
     */
    fun validateRentDeposit(): Boolean {
        val min = item.rentInfo.range.min
        val max = item.rentInfo.range.max
        if (min != null && max != null) {
            val minStr = formatDefaultCurrency(min)
            val maxStr = formatDefaultCurrency(max)
            val inRange =
                isInRange(binding.rentDepositEdit.text.toString().toDoubleOrNull(), min, max)
            binding.rentDepositEdit.isActivated = !inRange
            binding.rentDepositEdit.error = if (!inRange) {
                getStringFormat(R.string.rent_deposit_out_of_range, minStr, maxStr)
            } else ""
            return inRange
        }
        return true
    }

    /**
     * minDays and maxDays are converted straight to Double, so this check always has a range.
     * Out-of-range input shows a tooltip below the field and rewrites the text. With 1..8 days,
     * "12" becomes "8" and "0" becomes "1". "9.5" parses as a Double but not as an Int, so the
     * field is cleared. Each rewrite fires rentDaysWatcher.
     */
    fun validateRentDays(): Boolean {
        val minDays = item.rentInfo.range.minDays
        val maxDays = item.rentInfo.range.maxDays

        val days = binding.rentDaysMax.text.toString().toIntOrNull()
        return isInRange(
            binding.rentDaysMax.text.toString().toDoubleOrNull(),
            minDays.toDouble(),
            maxDays.toDouble()
        ).also {
            if (!it) {
                binding.rentDaysMax.showTooltip(
                    getStringFormat(R.string.rent_days_out_of_range, minDays.toString(), maxDays.toString()),
                    aboveAnchor = false
                )
                binding.rentDaysMax.setText(
                    if (days == null) null
                    else if (days < minDays) minDays.toString()
                    else if (days > maxDays) maxDays.toString()
                    else null
                )
                // Puts the cursor after the rewritten text.
                binding.rentDaysMax.setSelection(binding.rentDaysMax.text.toString().length)
            }
        }
    }

    /**
     * Follows the same steps as validateRentDeposit, but uses the minUnit and maxUnit bounds and
     * the unit-price field.
     */
    fun validateRentUnitPrice(): Boolean {
        val min = item.rentInfo.range.minUnit
        val max = item.rentInfo.range.maxUnit
        if (min != null && max != null) {
            val minStr = formatDefaultCurrency(min)
            val maxStr = formatDefaultCurrency(max)
            val inRange =
                isInRange(binding.rentUnitPriceEdit.text.toString().toDoubleOrNull(), min, max)
            binding.rentUnitPriceEdit.isActivated = !inRange
            binding.rentUnitPriceEdit.error = if (!inRange) {
                getStringFormat(R.string.rent_unit_price_out_of_range, minStr, maxStr)
            } else ""
            return inRange
        }
        return true
    }

    /**
     * 将第一个空的输入框滚动到可视区域，并请求焦点弹出键盘
     */
    fun scrollToEmptyInput() {
        // Does nothing when every field that findFirstEmptyEdit checks already has text.
        val view = findFirstEmptyEdit() ?: return
        view.scrollTo(view.left / 2, 0, 400L)
        // Focus is requested after 400 ms, the same duration passed to scrollTo above. The
        // keyboard follows 100 ms later in requestFocusDelayed. The Handler is bound to the
        // calling thread's looper.
        val handler = Handler()
        handler.postDelayed({
            requestFocusDelayed(view, handler)
        }, 400)
    }

    /**
     * 刷新商品项
     */
    fun refreshItem() {
        // Recomputes the summary first, then reruns the visibility passes and refills the edit
        // fields, so the fields of a newly chosen sale type get their hints and values.
        viewModel.updateSummary(stackMode)
        updateTypeVisibility(item)
        val isSellPriceVisible = updateSellPriceVisibility(item)
        val isInputVisible = updateTextFieldVisibility(item)
        bindPrices(item)
        binding.sellDivider.setVisible(isSellPriceVisible && isInputVisible)
    }

    /**
     * If a rent field had focus, clearing it fires that field's focus listener, which runs its
     * range check.
     */
    fun clearAllFocus() {
        binding.sellPriceEdit.clearFocus()
        binding.rentDepositEdit.clearFocus()
        binding.rentDaysMax.clearFocus()
        binding.rentUnitPriceEdit.clearFocus()
    }

    /**
     * Checks the sell price first, and only when item.hasSellPrice. Then, only when item.hasRent,
     * it checks unit price, days and deposit, in that order. It returns the first blank field, or
     * null when all checked fields have text.
     */
    fun findFirstEmptyEdit(): AppCompatEditText? {
        if (item.hasSellPrice) {
            if (binding.sellPriceEdit.text.isNullOrBlank()) {
                return binding.sellPriceEdit
            }
        }
        if (item.hasRent) {
            when {
                binding.rentUnitPriceEdit.text.isNullOrBlank() -> return binding.rentUnitPriceEdit
                binding.rentDaysMax.text.isNullOrBlank() -> return binding.rentDaysMax
                binding.rentDepositEdit.text.isNullOrBlank() -> return binding.rentDepositEdit
            }
        }
        return null
    }

    /**
     * Collects the sellInfoId of every item in the current list, stacked or flat to match
     * stackMode, and skips blank ids and this item's own id. Duplicates are kept.
     */
    private fun collectOtherCouponIds(item: ListingItem): List<String> {
        val sellInfoId = item.prices.sellInfoId
        val items = if (stackMode) viewModel.stackedItems else viewModel.flatItems
        return items.mapNotNull {
            val id = it.prices.sellInfoId
            if (id.isNullOrBlank() || id == sellInfoId) null else id
        }
    }

    /**
     * The lambda looks for the original coupon first in viewModel.coupons and then in
     * couponMapBySellOrder under the sell order id, and gives null when there is no sell order.
     * canKeepOriginalCoupon uses it to decide whether the order's current coupon may stay. If no
     * coupon is available, the coupon row is hidden and nothing launches.
     */
    fun showFeeDiscountCouponDialog(item: ListingItem) {
        val sellInfoId = item.prices.sellInfoId
        val canKeepOriginalCoupon = CouponEligibility.canKeepOriginalCoupon(
            item.prices.sellInfo.feeDiscountCoupon?.couponId,
            viewModel.coupons
        ) { coupons, originalCouponId ->
            val sellOrderId = item.data.sellOrder?.id
            if (sellOrderId == null) null
            else {
                coupons.find { it.id == originalCouponId }
                    ?: viewModel.couponMapBySellOrder[sellOrderId]
            }
        }
        val availableCoupons = CouponEligibility.availableCoupons(
            item.data.assetInfo.game,
            item.data.assetInfo.goodsId,
            item.prices.sellInfo.feeDiscountCoupon?.couponId,
            viewModel.coupons,
            collectOtherCouponIds(item)
        )
        if (availableCoupons.isEmpty()) {
            binding.feeDiscountCoupon.setGone()
            return
        }
        // Continues only when the row sits inside a ListingActivity; any other host returns
        // without launching.
        val activity =
            binding.root.context.findActivity() as? ListingActivity
                ?: return
        // Stores this item's uniqueId as the search keyword before the picker launches.
        viewModel.setSearchKeyword(item.uniqueId)
        // The result goes back through getCouponLauncher to whoever registered it. Only available
        // coupons whose state equals IN_USE are passed as a list. The original coupon id is passed
        // only when canKeepOriginalCoupon is true.
        getCouponLauncher.launch(
            MembershipRouter.buildCouponIntent(
                activity,
                sellInfoId,
                availableCoupons.filter { it.state == Coupon.UseState.IN_USE.value }.map { it.id },
                collectOtherCouponIds(item),
                if (canKeepOriginalCoupon) item.data.sellOrder?.feeDiscountCoupon?.couponId else null,
                false,
                GameConfig.isDraftOrderEnabled(item.data.assetInfo.appId),
                item.data.goods.ownerId,
                item.data.assetInfo.goodsId
            )
        )
    }

    /**
     * item and stackMode must be assigned before bindItem, because the helpers and watchers read
     * the fields. If the order were reversed, the setText calls inside bindEditGroup would write
     * values into the previous item.
     */
    fun bindListing(item: ListingItem, lastOne: Boolean, stackMode: Boolean) {
        this.item = item
        this.stackMode = stackMode
        bindItem(item)
        bindGoodsItem(
            binding.goods, item, stackMode,
            viewModel, binding.extra, binding.stackGoodsIcon, showMarket = true,
            evdeNiaReviewStateDrawable = evdeNiaReviewStateDrawable
        )
        bindEditGroup(item, lastOne)
    }

    /**
     * Fills only the sections the item has: the sell price when hasSellPrice, and the deposit,
     * unit price and days fields with their hints and range texts when hasRent. When either bound
     * is null, the range texts fall back to plain hints or an empty range string.
     */
    fun bindPrices(item: ListingItem) {
        if (item.hasSellPrice) {
            setPriceText(item.prices.sellPrice, binding.sellPriceEdit, item.originPrice)
        }
        if (item.hasRent) {
            binding.rentDepositEdit.setHintString(
                if (item.rentInfo.range.min != null &&
                    item.rentInfo.range.max != null) {
                    getStringFormat(
                        R.string.rent_deposit_hint_with_range,
                        formatDefaultCurrency(item.rentInfo.range.min!!),
                        formatDefaultCurrency(item.rentInfo.range.max!!)
                    )
                } else getString(R.string.rent_deposit_hint)
            )
            binding.rentDepositEdit.setShorterHintString(
                if (item.rentInfo.range.min != null &&
                    item.rentInfo.range.max != null) {
                    getStringFormat(
                        R.string.rent_deposit_short_hint_with_range,
                        formatDefaultCurrency(item.rentInfo.range.min!!),
                        formatDefaultCurrency(item.rentInfo.range.max!!)
                    )
                } else getString(R.string.rent_deposit_hint)
            )
            binding.rentDepositEdit.setInputRange(
                if (item.rentInfo.range.min != null &&
                    item.rentInfo.range.max != null
                ) {
                    getStringFormat(
                        R.string.rent_input_range,
                        formatDefaultCurrency(item.rentInfo.range.min!!),
                        formatDefaultCurrency(item.rentInfo.range.max!!)
                    )
                } else ""
            )
            // Tapping the end hint of the deposit field opens the compensation help prompt, which
            // can be dismissed, and confirming it does nothing extra.
            binding.rentDepositEdit.setOnEndHintClick {
                RentPromptTextConfigs.LISTING_CREATION_COMPENSATION_HELP.showPrompt(
                    binding.rentDepositEdit.context,
                    cancelable = true,
                    onConfirm = {}
                )
            }
            setPriceText(item.rentInfo.deposit, binding.rentDepositEdit, item.originDeposit)
            binding.rentUnitPriceEdit.setHintString(
                if (item.rentInfo.range.minUnit != null &&
                    item.rentInfo.range.maxUnit != null) {
                    getStringFormat(
                        R.string.rent_unit_price_hint_with_range,
                        formatDefaultCurrency(item.rentInfo.range.minUnit!!),
                        formatDefaultCurrency(item.rentInfo.range.maxUnit!!)
                    )
                } else getString(R.string.rent_unit_price_hint)
            )
            binding.rentUnitPriceEdit.setInputRange(
                if (item.rentInfo.range.minUnit != null &&
                    item.rentInfo.range.maxUnit != null) {
                    getStringFormat(
                        R.string.rent_input_range,
                        formatDefaultCurrency(item.rentInfo.range.minUnit!!),
                        formatDefaultCurrency(item.rentInfo.range.maxUnit!!)
                    )
                } else ""
            )
            setPriceText(item.rentInfo.unitPrice, binding.rentUnitPriceEdit, item.originUnitPrice)
            setDaysText(item.rentInfo.days, binding.rentDaysMax, item.originDays)
            binding.rentDaysMin.text = getStringFormat(R.string.rent_days_min_label,
                item.rentInfo.range.minDays.toString())
            binding.rentDaysMax.setHintString(getStringFormat(R.string.rent_days_max_hint,
                item.rentInfo.range.maxDays.toString()))
            binding.rentDaysMax.setFocusHintString(getStringFormat(R.string.rent_days_max_focus_hint,
                item.rentInfo.range.maxDays.toString()))
            // With auto pricing, the filled values are checked right away instead of on focus
            // loss, so days outside the range are already clamped here.
            if (viewModel.isAutoPrice) validateAllRanges()
        }
    }

    /**
     * The original days are passed as the diff value only on the sell side; otherwise the diff is
     * an empty string. Null days clear the field. For rentDaysMax, setText fires rentDaysWatcher.
     */
    fun setDaysText(day: Int?, editTextView: ListingPriceEditText, originDays: Int?) {
        editTextView.setDiffPrice(
            if (originDays == null || !viewModel.isSellSide) ""
            else originDays.toString()
        )
        when (day) {
            null -> {
                editTextView.setText(null)
            }
            else -> {
                editTextView.setText(day.toString())
                editTextView.setSelection(editTextView.text.toString().length)
            }
        }
    }

    /**
     * A price of zero or below shows as an empty field; for example, 0.0 clears it, and on the
     * sell field the watcher then stores 0.0. Positive prices are formatted with formatPriceInput,
     * and the cursor moves to the end. The diff is empty when originPrice is null or empty, or off
     * the sell side.
     */
    fun setPriceText(price: Double?, editTextView: ListingPriceEditText, originPrice: String?) {
        editTextView.setDiffPrice(
            if (originPrice == null || originPrice.isEmpty() ||
                !viewModel.isSellSide) ""
            else originPrice
        )
        when {
            price == null || price <= 0.0 -> {
                editTextView.setText(null)
            }
            else -> {
                editTextView.setText(price.formatPriceInput())
                editTextView.setSelection(editTextView.text.toString().length)
            }
        }
    }

    /**
     * The bargain row is hidden for group stacks in stack mode, off the sell side, for new
     * listings and for rent-only items. The remaining cases go through the user, order and goods
     * check below.
     */
    fun updateBargainSetting(item: ListingItem, stacked: Boolean) {
        if (stacked && item.isGroupStack) binding.bargainSetting.hide()
        else if (!viewModel.isSellSide) binding.bargainSetting.hide()
        else {
            if (item.isNewListing || item.saleType == ListingItem.SaleType.RENT) binding.bargainSetting.hide()
            else {
                val order = item.data.sellOrder
                val user = PersistentConfig.user
                // Passes when there is no stored user or the user has bargaining enabled, a sell
                // order exists, and allowBargain is not false; a null allowBargain counts as
                // allowed.
                if ((user == null || user.bargainEnabled) && order != null && item.data.goods.allowBargain != false) {
                    binding.bargainSetting.show()
                    // The label reads disabled when supportBargain is false. Otherwise it shows
                    // the threshold amount when a threshold is set, or the enabled text.
                    if (item.prices.sellInfo.supportBargain == false)
                        binding.bargainSetting.text = getString(R.string.bargain_setting_disabled)
                    else {
                        if (item.prices.sellInfo.bargainThreshold != null)
                            binding.bargainSetting.text =
                                getStringFormat(
                                    R.string.bargain_setting_auto_price,
                                    CurrencyFormatter.formatDualCurrencyCents(
                                        item.prices.sellInfo.bargainThreshold!!.parseCents()
                                    )
                                )
                        else binding.bargainSetting.text = getString(R.string.bargain_setting_enabled)
                    }
                    // The checks run at tap time. An empty price field, or a sellPrice below
                    // viewModel.reservePrice, shows a toast instead of opening the setting; with
                    // reservePrice 10.0, a price of 9.5 is rejected.
                    binding.bargainSetting.setClickAction {
                        val originalPrice = viewModel.reservePrice
                        if (binding.sellPriceEdit.text.isNullOrEmpty())
                            BuffActivity.showToast(itemView.context, getString(R.string.bargain_price_required), Toast.LENGTH_SHORT)
                        else if (item.prices.sellPrice < originalPrice)
                            BuffActivity.showToast(
                                itemView.context,
                                getStringFormat(
                                    R.string.bargain_price_too_low,
                                    CurrencyFormatter.formatDualCurrencyCents(originalPrice.toCents())),
                                Toast.LENGTH_SHORT)
                        else BargainRouter.startBargainSetting(
                            launchable = itemView.context.toLaunchable(),
                            bargainSettingItem = BargainSettingItem.fromSellOrder(
                                order,
                                item.prices.sellInfo.supportBargain ?: true,
                                item.prices.sellInfo.bargainReplies,
                                item.prices.sellInfo.bargainThreshold,
                                item.data.goods.goods,
                                item.prices.sellPrice.toString()
                            ).copy(feeDiscountCouponId = item.prices.sellInfoId)
                        )
                    }
                } else {
                    binding.bargainSetting.hide()
                }
            }
        }
    }

    /**
     * 处理已选优惠券信息
     */
    fun updateFeeDiscountCoupon(item: ListingItem, stackMode: Boolean) {
        // The coupon row shows only when the user has coupons, the item is not new, it is not a
        // group stack in stack mode, and its sale type is not RENT. The status picks both the text
        // and the colour, and only PICKED uses the highlight colour.
        if (viewModel.coupons.isNotEmpty() && !item.isNewListing && !(stackMode && item.isGroupStack) && item.saleType != ListingItem.SaleType.RENT) {
            binding.feeDiscountCoupon.show()
            val status = CouponEligibility.couponStatus(
                item.data.assetInfo.game,
                item.data.assetInfo.goodsId,
                item.prices.sellInfoId,
                item.prices.sellInfo.feeDiscountCoupon?.couponId,
                viewModel.coupons,
                collectOtherCouponIds(item)
            )
            binding.feeDiscountCoupon.text = when (status) {
                CouponStatus.AVAILABLE -> getString(R.string.fee_discount_coupon_available)
                CouponStatus.PICKED -> getString(R.string.fee_discount_coupon_picked)
                CouponStatus.UNAVAILABLE -> getString(R.string.fee_discount_coupon_unavailable)
            }
            binding.feeDiscountCoupon.setTextColor(
                when (status) {
                    CouponStatus.AVAILABLE,
                    CouponStatus.UNAVAILABLE -> getColor(R.color.text_secondary)
                    CouponStatus.PICKED -> getColor(R.color.text_highlight)
                }
            )
        } else {
            binding.feeDiscountCoupon.hide()
        }
    }

    companion object {
        /**
         * Posts to the same handler, so the keyboard opens 100 ms after focus is requested on the
         * view.
         */
        private fun requestFocusDelayed(view: AppCompatEditText, handler: Handler) {
            view.requestFocus()
            handler.postDelayed(
                {
                    view.showKeyboard()
                },
                100
            )
        }

        /**
         * Draws the goods header for one item. Group stacks in stack mode get the stack name, the
         * stack icon, a title built from rentTitleArg, no asset or details, and a whole-row click
         * that opens the market page. Other items get price hints unless the sell type is AUTO, a
         * market link only when showMarket is set, asset binding, and inspect entries.
         */
        fun bindGoodsItem(
            goodsView: GoodsItemFullWidthView,
            item: ListingItem, stacked: Boolean,
            viewModel: SellListingViewModel, extraView: GoodsItemFullWidthExtraView,
            stackGoodsIcon: ImageView? = null, showPrice: Boolean = true, showMarket: Boolean = false,
            evdeNiaReviewStateDrawable: EvdeNiaReviewStateDrawable?) {
            goodsView.loadIcon(item.data.goods.goodsInfo.iconUrl, item.data.goods.iconBackground, item.data.assetInfo)
            EvdeNiaReviewTouchHelper.bindGoodsName(
                goodsView, item.data.goods.marketHashName,
                evdeNiaReviewStateDrawable,
                if (stacked && item.isGroupStack) item.stackName else item.data.name,
                PromptType.LOGIN_EXPIRED
            )
            goodsView.setExtraTexts(item.data.assetInfo.appId, item.data.goods.tagInfo, item.data.goods.wear)
            // Draws the header price unless the caller passes showPrice false.
            if (showPrice) bindPrice(goodsView, item, viewModel.listingType)
            if (stacked && item.isGroupStack) {
                if (stackGoodsIcon != null) stackGoodsIcon.show()
                // Passing null hint and remark clears the per-asset price texts for a stack.
                goodsView.setPriceTexts(item.data.assetInfo.appId, item.data.assetInfo.assetId, null, null)
                bindExtra(
                    extraView,
                    item.data.assetInfo.appId,
                    item.data.groupData?.notice,
                    item.data.groupData?.unlockStyle
                )
                goodsView.binding.goodsState.setPadding(0, 0, 0, 0)
                goodsView.setStateText(goodsView.getTextWithArg(R.string.goods_stack_title, item.rentTitleArg))
                // For stacks the state text is only a title, so the click goes to the whole row
                // instead.
                goodsView.binding.goodsState.isClickable = false
                goodsView.bindAsset(null, null)
                goodsView.bindDetails(null, inventoryType = viewModel.inventoryType)
                goodsView.setClickAction {
                    launchMarketGoods(goodsView.context.toLaunchable(), item)
                }
            } else {
                if (stackGoodsIcon != null) stackGoodsIcon.hide()
                goodsView.setPriceTexts(
                    item.data.assetInfo.appId,
                    item.data.assetInfo.assetId,
                    if (viewModel.sellType == OrderMode.AUTO) null
                    else AssetPriceHints.priceHint(item.data.assetInfo.assetId),
                    if (viewModel.sellType == OrderMode.AUTO) null
                    else AssetPriceHints.priceRemark(item.data.assetInfo.assetId)
                )
                if (showMarket) {
                    goodsView.setStateText(goodsView.getText(R.string.goods_state_market))
                    goodsView.binding.goodsState.isClickable = true
                    goodsView.binding.goodsState.setClickAction {
                        launchMarketGoods(goodsView.context.toLaunchable(), item)
                    }
                    // The clickable market link gets 8 dp of padding on each side; the
                    // non-clickable state resets the padding to zero.
                    val padding = goodsView.resources.dpToPx(8)
                    goodsView.binding.goodsState.setPadding(
                        padding, padding, padding, padding
                    )
                } else {
                    goodsView.setStateText(null)
                    goodsView.binding.goodsState.setPadding(0, 0, 0, 0)
                }
                // The group unlock style is passed only for appIds other than "730". For that
                // appId both arguments are null, so bindExtra hides the extra view.
                if (item.data.assetInfo.appId != "730") {
                    bindExtra(extraView, item.data.assetInfo.appId, null, item.data.groupData?.unlockStyle)
                } else bindExtra(extraView, item.data.assetInfo.appId, null, null)
                goodsView.bindAsset(
                    item.data.goods.id,
                    item.data.assetInfo
                )
                goodsView.bindDetails(
                    item.data.assetInfo,
                    sellOrderId = item.data.sellOrder?.id,
                    ignoresClick = true,
                    inventoryType = viewModel.inventoryType,
                    inspectEntries = viewModel.getFlatItemsOrStack(stacked).map {
                        InspectEntry.fromListingItem(
                            it,
                            viewModel.inventoryType,
                            isGraffitiActionEnabled = viewModel.sellType != OrderMode.AUTO
                                    && item.hasSellPrice)
                    }
                )
            }
        }

        /**
         * Sell-mode pages always open the selling tab. Otherwise, SELL opens selling, and both
         * RENT and SELL_AND_RENT open the rent tab.
         */
        private fun launchMarketGoods(launchable: ActivityLaunchable, item: ListingItem) {
            val gameId = item.data.assetInfo.game
            val appId = item.data.goods.appId
            val goods = item.data.goods
            val mode = if (item.mode.isSellMode) MarketGoodsRouter.MarketGoodsTab.SELLING
            else when (item.saleType) {
                ListingItem.SaleType.SELL -> MarketGoodsRouter.MarketGoodsTab.SELLING
                ListingItem.SaleType.RENT -> MarketGoodsRouter.MarketGoodsTab.RENT
                ListingItem.SaleType.SELL_AND_RENT -> MarketGoodsRouter.MarketGoodsTab.RENT
            }
            MarketGoodsRouter.open(launchable, gameId, appId, mode, goods)
        }

        private fun bindExtra(
            extraView: GoodsItemFullWidthExtraView,
            appId: String,
            notice: String?,
            extra: SellGroupDataUnlockStyle?
        ) {
            // Hides the extra view when both notice and unlock style are null; otherwise it binds
            // both, either of which may still be null.
            if (notice == null && extra == null) {
                extraView.hide()
            } else {
                extraView.bind(appId, notice, extra)
            }
        }

        /**
         * 绑定商品的价格信息（出售价，租赁模式下附加押金）
         */
        fun bindPrice(
            goodsView: GoodsItemFullWidthView,
            item: ListingItem,
            pageMode: ListingCreationRouter.ListingType
        ) {
            // New listings use the goods reference price, which must be non-null or the !! throws
            // NullPointerException. Existing listings use sellInfo.price.
            val price = if (item.isNewListing) item.data.goods.price!!.toDouble()
            else item.prices.sellInfo.price.toDouble()
            // Builds "label price" text, and a price of exactly 0.0 shows the none string.
            // Existing listings on rent pages add a second line with the deposit from
            // goods.rentDeposit, which must be non-null, followed by a suffix.
            val spanText = SpannableStringBuilder().apply {
                if (item.isNewListing) {
                    appendText(goodsView.getText(R.string.goods_reference_price_label))
                    appendText(" ")
                    if (price == 0.0) {
                        appendText(goodsView.getText(R.string.price_none))
                    } else {
                        appendText(CurrencyFormatter.formatDualCurrency(price, color = goodsView.resolveColor(R.color.text_price)))
                    }
                } else {
                    // Rent mode comes from the page's listing type passed in, not from item.mode.
                    val showRent = pageMode.isRentMode
                    appendText(goodsView.getText(CommonR.string.sell_price_label))
                    appendText(" ")
                    if (price == 0.0) {
                        appendText(goodsView.getText(R.string.price_none))
                    } else {
                        appendText(CurrencyFormatter.formatDualCurrency(price, color = goodsView.resolveColor(R.color.text_price)))
                    }
                    if (showRent) {
                        appendText("\n")
                        appendText(goodsView.getText(CommonR.string.rent_deposit_label))
                        appendText(" ")
                        val deposit = item.data.goods.rentDeposit!!.toDouble()
                        if (deposit == 0.0) {
                            appendText(goodsView.getText(R.string.price_none))
                        } else {
                            color(goodsView.resolveColor(R.color.text_price)) {
                                appendText(formatDefaultCurrency(deposit))
                            }
                            appendText(goodsView.getText(R.string.rent_deposit_suffix))
                        }
                    }
                }
            }
            // The finished multi-line span replaces the header price text, sized by
            // goods_price_text_size.
            goodsView.bindPriceText(spanText, textSize = goodsView.getDimen(R.dimen.goods_price_text_size))
        }
    }
}
