/*
 * Backs a RecyclerView of items for sale, shown either one row per item or one row per group of
 * items sharing a stack key, and keeps prices, bargain settings, coupons and error messages
 * consistent between the two views. Four lists are kept: flatItems holds unlocked items in
 * stack-key order followed by the locked ones, stackedItems holds head copies carrying a group's
 * count and shared values, and lockedItems and stackHeads hold the locked items and their heads.
 * While locked items exist and no errors are shown, a header row sits before the first locked row
 * and a summary row follows the last, so list indices and adapter positions differ by the
 * conversions below. Values edited on heads are copied to flat items by syncStackedState, which
 * setStacked, refresh, getSyncedItems and refreshCoupons call, and totals reach the screen through
 * activityContract.setPrice in the callback's onReset.
 */
package app.listing.sell

import com.netease.buff.R
import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.listing.creation.network.response.ChangeOrderPricesResponse
import com.netease.buff.listing.creation.network.response.SellResponse
import com.netease.buff.listing.creation.ui.SellingItemView
import com.netease.buff.userCenter.model.Coupon
import app.like.CurrencyFormatter
import app.like.formatDefaultCurrencyString
import sellingmodel.SellingItem as InventoryItem
import sellingmodel.assetId
import sellingmodel.feeDiscount
import sellingmodel.id
import sellingmodel.lockedFeeDiscount
import sellingmodel.sortKey
import app.sell2.ListingPreviewState
import order.OrderMode
import ui.dialog.HighlightTextFormatter
import ui.LayoutContainer
import utils.inflate
import kotlin.math.roundToLong
import util.showToast

/**
 * initStackStatus decides whether the adapter starts stacked when duplicate items exist, and
 * stackButton is ticked to match in that case.
 */
class SellingItemsAdapter(
    private val context: Context,
    private val originalItems: List<InventoryItem>,
    feeDiscountCoupons: List<Coupon>,
    val activityContract: ListingPriceView,
    private val orderMode: OrderMode,
    private val initStackStatus: Boolean,
    private val stackButton: CheckBox
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True while rows show heads from stackedItems; it is changed only by setStacked, which
     * rebuilds or syncs the lists on each switch.
     */
    private var stacked = false

    /**
     * Whether any two flat items share a duplicateKey; recomputed by notifyDuplicates and passed
     * on as price visibility.
     */
    private var hasDuplicates = false

    /**
     * Set by applyErrors and not cleared by any method here; once true, the header and summary
     * rows go away and rows are no longer shifted.
     */
    var errorsShown = false
        private set

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the explicit
     * getErrorPosition() function. It holds the index in flatItems of the first item without an
     * error, or -1 when every item has one.
     */
    @get:JvmName("errorPositionValue")
    var errorPosition = 0
        private set

    val isErrorsShown: Boolean get() = errorsShown

    /** The first row without an error once errors are shown (see [applyErrors]). */
    fun getErrorPosition(): Int = errorPosition

    /** Whether bargains may be set on the items ([enabled]), and the lowest price (yuan) one may be set from. */
    class BargainConfig(val enabled: Boolean, val minPrice: String)

    /**
     * Starts disabled with an empty minimum until the screen assigns a configuration.
     */
    var bargainConfig = BargainConfig(false, "")

    /**
     * Passed to every item row on bind; updateReadOnly changes it and redraws all rows.
     */
    private var readOnly = false

    /**
     * A mutable copy of the constructor list; updateCoupons replaces entries in it by coupon id.
     */
    val feeDiscountCoupons: MutableList<Coupon> = feeDiscountCoupons.toMutableList()

    val coupons: List<Coupon> get() = feeDiscountCoupons

    /**
     * Maps a sell order id to the coupon its item already uses, built once from the original
     * items. In this initializer the name feeDiscountCoupons resolves to the constructor
     * parameter, not the mutable property. An item is skipped when its coupon id or sell order id
     * is null or blank or no coupon with that id is listed; if two items share a sell order id,
     * toMap keeps the later one.
     */
    val couponsById: Map<String, Coupon> = originalItems.mapNotNull {
        val couponId = it.detail().feeDiscountCoupon()?.couponId()?.takeIf { c -> !c.isBlank() } ?: return@mapNotNull null
        val coupon = feeDiscountCoupons.find { c -> c.id() == couponId } ?: return@mapNotNull null
        val sellOrderId = it.detail().sellOrder()?.id()?.takeIf { c -> !c.isBlank() } ?: return@mapNotNull null
        sellOrderId to coupon
    }.toMap()

    val originalCouponsByOrderId: Map<String, Coupon> get() = couponsById

    /**
     * Items that compare equal here fall into the same stack.
     */
    private val nameComparator: Comparator<InventoryItem> = Comparator { a: InventoryItem, b: InventoryItem ->
        a.stackKey().compareTo(b.stackKey())
    }

    /**
     * Orders rows once errors are applied: error state 1 (has a message) before 2, then higher
     * sortPriority first, then ascending asset sortKey, then higher price first, and for two
     * errored items, their error label text. It reads callback, so it must not run before
     * construction has finished.
     */
    private val positionComparator: Comparator<InventoryItem> = Comparator { i1: InventoryItem, i2: InventoryItem ->
        val byError = i1.errorState().compareTo(i2.errorState())
        if (byError != 0) {
            byError
        } else {
            // Operands are swapped here and at the price step so those two keys sort in descending
            // order.
            val byPriority = i2.detail().sortPriority().compareTo(i1.detail().sortPriority())
            if (byPriority != 0) {
                byPriority
            } else {
                val bySortKey = i1.detail().asset().sortKey().compareTo(i2.detail().asset().sortKey())
                if (bySortKey != 0) {
                    bySortKey
                } else {
                    val byPrice = i2.price().compareTo(i1.price())
                    if (byPrice != 0) {
                        byPrice
                    } else {
                        if (i1.errorState() == 1) {
                            callback.getAssetLabel(i1.detail().asset().assetId()).compareTo(callback.getAssetLabel(i2.detail().asset().assetId()))
                        } else {
                            0
                        }
                    }
                }
            }
        }
    }

    // Error messages by asset id
    private val errorMessages = LinkedHashMap<String, String>()

    /**
     * One head per stack-key group, unlocked groups before locked ones, each carrying the group's
     * count and any price, remark and fee discount its members share.
     */
    private val stackedItems = ArrayList<InventoryItem>()

    /**
     * Heads built from lockedItems alone; their count places the header in stacked mode, and the
     * summary text depends on whether there is exactly one.
     */
    private val stackHeads = ArrayList<InventoryItem>()

    /**
     * Unlocked items in stack-key order, then all locked ones; applyErrors later re-sorts it.
     */
    val flatItems = ArrayList<InventoryItem>()

    /**
     * Locked items in stack-key order; while any exist and no errors are shown, the header and
     * summary rows are added.
     */
    val lockedItems = ArrayList<InventoryItem>()

    /** The rows' items: the stacks' heads when stacked, else every item. */
    val items: List<InventoryItem> get() = if (stacked) stackedItems else flatItems

    /**
     * An adjusted price in cents must stay within these bounds to be applied; 999999999.99 rounds
     * to 1000000000.
     */
    private val minPriceCents = 0.0.roundToLong()

    private val maxPriceCents = 999999999.99.roundToLong()

    /**
     * Builds the lists, then starts stacked when the caller asked for it and at least two flat
     * items share a duplicateKey.
     */
    init {
        rebuildLists()
        if (flatItems.map { it.duplicateKey() }.toSet().size != flatItems.size && initStackStatus) {
            stackButton.isChecked = true
            setStacked(true)
        }
    }

    /**
     * Its lazy delegate is created only after the init block above has run, so nothing reached
     * from init may read callback.
     */
    private val callback by lazy { AdapterCallbackImpl() }

    /**
     * The summary row shown after the last locked row.
     */
    class SummaryViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView), LayoutContainer {
        fun bindText(text: CharSequence) {
            textView.text = text
        }
    }

    /**
     * The header row placed before the first locked row.
     */
    class HeaderViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView), LayoutContainer {
        fun bindText(text: String) {
            textView.text = text
        }
    }

    /**
     * Sets the reserve price on the first flat item and the first stack head whose sell order id
     * matches, so both views agree, then redraws all rows.
     */
    fun setReservePrice(sellOrderId: String, reservePrice: String?) {
        flatItems.firstOrNull { it.detail().sellOrder()?.id() == sellOrderId }?.apply {
            detail().setReservePrice(reservePrice)
        }

        stackedItems.firstOrNull { it.detail().sellOrder()?.id() == sellOrderId }?.apply {
            detail().setReservePrice(reservePrice)
        }

        notifyDataSetChanged()
    }

    /**
     * Same lookup as setReservePrice, for the bargain flag; a null flag is passed through as
     * given.
     */
    fun setBargainAllowed(sellOrderId: String, allowBargain: Boolean?) {
        flatItems.firstOrNull { it.detail().sellOrder()?.id() == sellOrderId }?.apply {
            detail().setAllowBargain(allowBargain)
        }

        stackedItems.firstOrNull { it.detail().sellOrder()?.id() == sellOrderId }?.apply {
            detail().setAllowBargain(allowBargain)
        }

        notifyDataSetChanged()
    }

    /**
     * Changes no list: it only redraws the asset's row in the current view. Locked items come
     * after the header row, so their adapter position is one past their index.
     */
    fun removeItem(assetId: String) {
        if (stacked) {
            val index = stackedItems.indexOfFirst { it.detail().asset().assetId() == assetId }
            if (index != -1) {
                if (stackedItems[index].isLocked()) {
                    notifyItemChanged(index + 1)
                } else {
                    notifyItemChanged(index)
                }
            }
        } else {
            val index = flatItems.indexOfFirst { it.detail().asset().assetId() == assetId }
            if (index != -1) {
                if (flatItems[index].isLocked()) {
                    notifyItemChanged(index + 1)
                } else {
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * 1 is the header, 2 the summary and 0 an item row; onCreateViewHolder uses the same codes.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            hasHeaderAndFooter() && position == getHeaderPosition() -> 1
            hasHeaderAndFooter() && position == getFooterPosition() -> 2
            else -> 0
        }
    }

    /**
     * Shifts each adjustable item's price by ratio times its own price, clamped to the limits in
     * cents, and returns the first validation message met or null. Example: price 10000 cents and
     * ratio -0.05 give 500; with limits 100..1000 it stays 500, becomes -500 as a decrease, and
     * 9500 is applied.
     */
    fun applyPriceAdjustment(items: ArrayList<InventoryItem>, ratio: Double, limitMinCents: Long?, limitMaxCents: Long?): String? {
        var message: String? = null

        val down = ratio < 0.0

        items.forEach {
            // Items that are skipped still contribute their message; only the first non-null one
            // is kept.
            val (adjustable, msg) = validatePrice(it, limitMinCents, down)
            if (message == null) {
                message = msg
            }
            if (adjustable) {
                // The step is taken as a magnitude so clamping works on a positive number; the
                // sign is restored below.
                var cents = Math.abs(it.priceCents() * ratio).roundToLong()

                cents = when {
                    limitMinCents == null && limitMaxCents != null -> Math.min(limitMaxCents, cents)
                    limitMinCents != null && limitMaxCents == null -> Math.max(limitMinCents, cents)
                    limitMinCents != null && limitMaxCents != null -> when {
                        cents < limitMinCents -> limitMinCents
                        cents > limitMaxCents -> limitMaxCents
                        else -> cents
                    }
                    else -> cents
                }

                if (down) {
                    cents = -cents
                }

                // Resets the fee discount to the sell order's locked or regular value; the !!
                // relies on validatePrice having rejected items without a sell order.
                it.setFeeDiscount(if (it.isLocked()) it.detail().sellOrder()!!.lockedFeeDiscount() else it.detail().sellOrder()!!.feeDiscount())

                // A result below 0 or above maxPriceCents is not applied, while the fee discount
                // reset above still stands.
                if (it.priceCents() + cents in minPriceCents..maxPriceCents) {
                    it.setPrice(CurrencyFormatter.formatCents(it.priceCents() + cents).toDouble())
                }
            }
        }
        return message
    }

    /**
     * For each bargainable item, sets bargaining to the opposite of noMoreBargain and, when a
     * ratio is given, a reserve price of that percent of the price. Example: 20000 cents at ratio
     * 80 gives 16000 cents, formatted by CurrencyFormatter. Other items are left untouched.
     */
    fun applyBargainSettings(items: ArrayList<InventoryItem>, noMoreBargain: Boolean, reservedPriceRatio: Double?) {
        items.forEach {
            if (isBargainable(it)) {
                it.detail().setAllowBargain(!noMoreBargain)

                reservedPriceRatio?.let { ratio ->
                    it.detail().setReservePrice(CurrencyFormatter.formatCents((it.priceCents() * ratio / 100).roundToLong()))
                }
            }
        }
    }

    /**
     * adjustPriceRatio is a percentage, so 5 becomes 0.05; null or zero does nothing, not even a
     * toast. Limits are rounded to Long and used as cent bounds. In stacked mode only the heads
     * change, and syncStackedState later passes their prices on to the items.
     */
    fun adjustPrices(adjustPriceRatio: Double?, limitMin: Double?, limitMax: Double?) {
        if (adjustPriceRatio != null && adjustPriceRatio != 0.0) {
            val ratio = adjustPriceRatio / 100
            val min = limitMin?.roundToLong()
            val max = limitMax?.roundToLong()

            val message = if (stacked) {
                applyPriceAdjustment(stackedItems, ratio, min, max)
            } else {
                applyPriceAdjustment(flatItems, ratio, min, max)
            }

            notifyDataSetChanged()
            // A validation message takes the place of the success toast.
            if (message != null) {
                showToast(context, message, false)
            } else {
                showToast(context, context.getString(R.string.selling_item_pricing_alert_setting_success), false)
            }
        }
    }

    /**
     * Both lists are updated so either view shows the new settings; each item's own price sets its
     * reserve price.
     */
    fun applyBargainToAll(noMoreBargain: Boolean, reservedPriceRatio: Double?) {
        applyBargainSettings(flatItems, noMoreBargain, reservedPriceRatio)
        applyBargainSettings(stackedItems, noMoreBargain, reservedPriceRatio)
        notifyDataSetChanged()
        showToast(context, context.getString(R.string.selling_item_pricing_alert_setting_success), false)
    }

    /**
     * Reparses each shown item's price text, storing it as the price (unparsable text counts as
     * 0), and returns the adapter positions of prices that round to zero. Example: text 0.4 parses
     * to 0.4, rounds to 0 and is reported.
     */
    fun collectZeroPricePositions(): List<Int> {
        val positions = mutableListOf<Int>()

        for ((index, item) in (if (stacked) stackedItems else flatItems).withIndex()) {
            val price = item.detail().priceText().toDoubleOrNull() ?: 0.0
            item.setPrice(price)
            if (price.roundToLong() == 0L) {
                positions.add(index.toAdapterPosition())
            }
        }

        notifyDataSetChanged()

        return positions
    }

    /**
     * Pushes or pulls stack values for the current mode, then recounts duplicates.
     */
    fun refresh() {
        syncStackedState()
        notifyDuplicates()
    }

    /**
     * The header takes the index of the first locked row: when stacked the locked heads come last,
     * so it equals the number of unlocked heads; when flat, the number of unlocked items. -1
     * without a header.
     */
    fun getHeaderPosition(): Int {
        if (hasHeaderAndFooter()) {
            return if (stacked) {
                stackedItems.size - stackHeads.size
            } else {
                flatItems.size - lockedItems.size
            }
        }
        return -1
    }

    /**
     * The summary is always the last adapter position.
     */
    fun getFooterPosition(): Int {
        if (hasHeaderAndFooter()) {
            return itemCount - 1
        }
        return -1
    }

    fun hasHeaderAndFooter() = lockedItems.isNotEmpty() && !errorsShown

    /**
     * Turns a list index into an adapter position, skipping the header for indices at or after it.
     * Example: 3 unlocked and 2 locked items, flat, put the header at 3, so index 3 becomes
     * position 4.
     */
    private fun Int.toAdapterPosition(): Int {
        var index = this
        if (hasHeaderAndFooter() && index >= getHeaderPosition()) {
            index = if (index < getFooterPosition()) {
                index + 1
            } else {
                index + 2
            }
        }
        return index
    }

    /**
     * Reverse of toAdapterPosition: positions past the header lose one and those at or past the
     * summary lose two. Example from above: position 4 becomes index 3.
     */
    private fun Int.toItemPosition(): Int {
        return if (hasHeaderAndFooter()) {
            if (this >= getFooterPosition()) {
                this - 2
            } else if (this >= getHeaderPosition()) {
                this - 1
            } else {
                this
            }
        } else {
            this
        }
    }

    /**
     * Returns whether an item may be adjusted and, if not, why: it has no sell order, its price is
     * zero, or a decrease is asked while its price is already under limitMinCents.
     */
    fun validatePrice(item: InventoryItem, limitMinCents: Long?, decrease: Boolean) = when {
        item.detail().sellOrder() == null -> {
            false to context.getString(R.string.selling_item_pricing_alert_bad_price)
        }
        item.priceCents() == 0L -> {
            false to context.getString(R.string.selling_item_pricing_alert_reserve_price_required)
        }
        decrease && limitMinCents != null && item.priceCents() < limitMinCents -> {
            false to context.getString(R.string.selling_item_pricing_alert_adjust_warning)
        }
        else -> true to null
    }

    /**
     * Gives the adapter position of the first shown item priced at or below zero with a false flag
     * and a message, or null with a true flag and empty text when there is none.
     */
    fun findZeroPriceItem(): Pair<Int?, Pair<Boolean, String>> {
        for ((index, item) in (if (stacked) stackedItems else flatItems).withIndex()) {
            if (item.priceCents() <= 0) {
                return index.toAdapterPosition() to (false to context.getString(R.string.all_price_required))
            }
        }
        return null to (true to "")
    }

    /**
     * Header and summary positions are ignored; any other position is converted to a list index
     * before removal.
     */
    fun removeItemAt(position: Int) {
        if (hasHeaderAndFooter() && (position == getHeaderPosition() || position == getFooterPosition())) {
            return
        }
        val index = position.toItemPosition()
        // Removing a head removes every flat item with its stack key, and also its locked head
        // when the removed head was locked.
        if (stacked) {
            val removed = stackedItems.removeAt(index)
            if (removed.isLocked()) {
                stackHeads.find { it.stackKey() == removed.stackKey() }?.let {
                    stackHeads.remove(it)
                }
            }
            val sameName = flatItems.filter { it.stackKey() == removed.stackKey() }
            for (item in sameName) {
                flatItems.remove(item)
                if (item.isLocked()) {
                    lockedItems.remove(item)
                }
            }
            if (stackedItems.isEmpty()) {
                activityContract.clearInput()
            }
        } else {
            // In flat mode, a removed locked item also lowers its locked head's count, dropping
            // that head when the count reaches zero.
            val removed = flatItems.removeAt(index)
            if (removed.isLocked()) {
                lockedItems.remove(removed)
                stackHeads.find { it.stackKey() == removed.stackKey() }?.let {
                    it.setStackCount(it.stackCount() - 1)
                    if (it.stackCount() <= 0) {
                        stackHeads.remove(it)
                    }
                }
            }
            if (flatItems.isEmpty()) {
                activityContract.clearInput()
            }
        }

        // After removal, duplicates are recounted and the total recomputed through the callback
        // before redrawing.
        notifyDuplicates()

        callback.onReset()
        notifyDataSetChanged()
    }

    /**
     * Clears inputs on all original items and rebuilds every list from them; lockedItems must be
     * filled first because stackHeads and combineWithLocked both read it.
     */
    fun rebuildLists() {
        for (item in originalItems) {
            item.resetInput()
        }

        val sorted = ArrayList(originalItems.sortedWith(nameComparator))

        lockedItems.clear()
        lockedItems.addAll(sorted.filter { it.isLocked() })

        stackHeads.clear()
        stackHeads.addAll(stackItems(lockedItems))

        flatItems.clear()
        flatItems.addAll(combineWithLocked(ArrayList(sorted.filter { it.isLocked().not() }).toCollection(ArrayList())))

        stackedItems.clear()
        stackedItems.addAll(stackItems(flatItems))
    }

    /**
     * Returns the given items followed by lockedItems, so locked items always end the flat list.
     */
    fun combineWithLocked(items: ArrayList<InventoryItem>): ArrayList<InventoryItem> {
        val result = ArrayList<InventoryItem>()
        result.addAll(items)
        result.addAll(lockedItems)
        return result
    }

    /**
     * Merges runs of equal stack key into heads made with copy(), sorting locked items after all
     * unlocked ones. A head keeps the first member's price and fee discount only while each later
     * member matches them. Example: three items of one key at 1000, 1000 and 1200 cents give a
     * head with count 3 and price 0.
     */
    fun stackItems(items: ArrayList<InventoryItem>): ArrayList<InventoryItem> {
        val result = ArrayList<InventoryItem>()
        val stackComparator = Comparator<InventoryItem> { i1, i2 ->
            if (i1.isLocked() && i2.isLocked()) {
                nameComparator.compare(i1, i2)
            } else if (i1.isLocked()) {
                1
            } else if (i2.isLocked()) {
                -1
            } else {
                nameComparator.compare(i1, i2)
            }
        }

        var prev: InventoryItem? = null
        for (item in items.sortedWith(stackComparator)) {
            // prev is the first item of the current run, so members are matched against it by key.
            if (prev != null && nameComparator.compare(prev, item) == 0) {
                val head = result.last()
                head.setStackCount(head.stackCount() + 1)

                // One member under review marks the whole head as reviewing, with the detail of
                // the last such member.
                if (item.detail().previewState() == ListingPreviewState.LISTING_REVIEWING) {
                    head.setReviewing(true)
                    head.setReviewDetail(item.detail().reviewDetail())
                }

                if (head.priceCents() != item.priceCents()) {
                    head.setPrice(0.0)
                }

                if (head.feeDiscountKey() != item.feeDiscountKey()) {
                    head.setFeeDiscount(null)
                }
            } else {
                // The first member sets its own review state before being copied, so the head
                // starts with it.
                item.setReviewing(item.detail().previewState() == ListingPreviewState.LISTING_REVIEWING)
                item.setReviewDetail(item.detail().reviewDetail())

                val head = item.copy().apply {
                    setGroupKey(item.stackKey())
                    setStackCount(1)
                }
                result.add(head)

                prev = item
            }
        }

        notifyDuplicates()

        return result
    }

    /**
     * Maps an index into flatItems to the adapter position of the row showing it. When stacked, it
     * subtracts stack counts until the index is covered. Example: counts 2 and 3 and index 3 leave
     * 4, then 2, then -1, so it is row 1, shifted past the header if needed; an index past all
     * stacks gives -1. When flat, the index is returned unchanged.
     */
    fun toRawPosition(flattenIndex: Int): Int {
        if (stacked) {
            var remaining = flattenIndex + 1
            var adapterIndex = -1
            var currentPos = 0
            for (item in stackedItems) {
                remaining -= item.stackCount()
                if (remaining <= 0) {
                    adapterIndex = currentPos
                    break
                }
                currentPos += 1
            }

            if (hasHeaderAndFooter() && adapterIndex >= getHeaderPosition()) {
                adapterIndex = if (adapterIndex < getFooterPosition()) {
                    adapterIndex + 1
                } else {
                    adapterIndex + 2
                }
            }

            return adapterIndex
        } else {
            return flattenIndex
        }
    }

    /**
     * Two flat items sharing a duplicateKey make hasDuplicates true, and the screen learns it
     * through setPriceVisible.
     */
    fun notifyDuplicates() {
        hasDuplicates = flatItems.map { it.duplicateKey() }.toSet().size != flatItems.size
        activityContract.setPriceVisible(hasDuplicates)
    }

    /**
     * When stacked, each head's values are copied to its items: remark and custom settings only to
     * a group of one, the price only when the head's price is above zero, and the fee discount
     * only when set. When flat, each head is rebuilt from its items.
     */
    fun syncStackedState() {
        if (stacked) {
            for (item in stackedItems) {
                val same = flatItems.filter { it.stackKey() == item.stackKey() }
                if (same.size == 1) {
                    val raw = same[0]
                    raw.setRemark(item.remark())
                    raw.setCustomSetting(item.customSetting())
                    raw.setCustomValue(item.customValue())
                }

                for (raw in same) {
                    if (item.priceCents() > 0) { // 有些情况下 item.priceCents() 为 0, 此时直接保留原价格即可
                        raw.setPrice(item.price())
                    }
                    item.feeDiscount()?.let { raw.setFeeDiscount(it) }
                }
            }
        } else {
            for (item in stackedItems) {
                val same = flatItems.filter { it.stackKey() == item.stackKey() }
                // A remark survives only for a one-item group; the price only when all items
                // agree, so 1500 and 1500 give 1500 while 1500 and 1600 give 0.
                item.setRemark(if (same.size == 1) same[0].remark() else "")
                item.setPrice(same.map { it.price() }.toSet().let { if (it.size == 1) it.first() else 0.0 })

                // A missing or differing fee discount clears the value collected so far
                var rawFeeDiscount: String? = null
                for (raw in same) {
                    val feeDiscount = raw.feeDiscount()
                    if (feeDiscount == null) {
                        rawFeeDiscount = null
                        break
                    } else if (rawFeeDiscount == null) {
                        rawFeeDiscount = feeDiscount
                    } else if (feeDiscount != rawFeeDiscount) {
                        rawFeeDiscount = null
                        break
                    }
                }

                item.setFeeDiscount(rawFeeDiscount)
            }
        }
    }

    /**
     * Entering stacked mode resets every flat item's input and rebuilds the heads from the flat
     * items, while leaving it first copies head values down. Asking for the current mode does
     * nothing.
     */
    fun setStacked(stack: Boolean) {
        if (stack == stacked) {
            return
        }

        if (!stacked) {
            for (item in flatItems) {
                item.resetInput()
            }
            stackedItems.clear()
            stackedItems.addAll(stackItems(flatItems))
        } else {
            syncStackedState()
        }

        stacked = stack

        notifyDataSetChanged()
    }

    /**
     * When activityContract.isValid(), the keys of idToErrorMessage are sell order ids and are
     * turned into asset ids here; otherwise they are used as asset ids directly. Items with a
     * message get error state 1 and the rest 2, then flatItems is sorted by positionComparator so
     * errored items lead and errorPosition marks where the rest begin. Showing errors removes the
     * header and summary, and the view is switched to flat.
     */
    fun applyErrors(idToErrorMessage: Map<String, String>) {
        val assetIdToMessage = LinkedHashMap<String, String>(idToErrorMessage.size)
        if (activityContract.isValid()) {
            flatItems.forEach { item ->
                idToErrorMessage[item.detail().sellOrder()?.id()]?.let {
                    assetIdToMessage[item.detail().asset().assetId()] = it
                }
            }
        } else {
            assetIdToMessage.putAll(idToErrorMessage)
        }
        flatItems.forEach {
            it.setErrorState(if (assetIdToMessage.containsKey(it.detail().asset().assetId())) 1 else 2)
        }
        errorsShown = true
        errorMessages.clear()
        for ((k, v) in assetIdToMessage) {
            errorMessages[k] = v
        }
        val newFlattenList = flatItems.sortedWith(positionComparator)
        flatItems.clear()
        flatItems.addAll(newFlattenList)
        errorPosition = flatItems.indexOfFirst { it.errorState() == 2 }
        setStacked(false)
    }

    /**
     * An item may take bargain settings only if the signed-in user, when there is one, has
     * bargaining on, it has a sell order, its goods do not forbid bargains (null counts as
     * allowed), it is not locked, and its price in cents is at least the screen's input text
     * parsed and rounded, unparsable text counting as 0.
     */
    fun isBargainable(item: InventoryItem): Boolean {
        val localUser = PersistentConfig.user
        if (localUser != null && !localUser.bargainEnabled()) {
            return false
        }

        if (item.detail().sellOrder() == null) {
            return false
        }

        if (item.detail().goodsInfo().allowBargain() == false) {
            return false
        }

        if (item.isLocked()) {
            return false
        }

        val reservedPriceCents = (activityContract.getInputText().toDoubleOrNull() ?: 0.0).roundToLong()
        if (item.priceCents() < reservedPriceCents) {
            return false
        }

        return true
    }

    /**
     * Returns flatItems after copying stacked edits down, so callers see the final values.
     */
    fun getSyncedItems(): List<InventoryItem> {
        syncStackedState()
        return flatItems
    }

    /** A row's coupon changed: the stacks' picks reach their items and the fee follows. */
    fun refreshCoupons() {
        syncStackedState()
        callback.onPriceChanged()
    }

    fun updateReadOnly(value: Boolean) {
        readOnly = value
        notifyDataSetChanged()
    }

    /**
     * Coupons whose id is in the update are replaced; the updated ones are appended at the end.
     */
    fun updateCoupons(updatedCoupons: List<Coupon>) {
        val updatedIds = updatedCoupons.map { it.id() }
        feeDiscountCoupons.removeAll { it.id() in updatedIds }
        feeDiscountCoupons.addAll(updatedCoupons)
    }

    /**
     * Item rows use SellingItemView with the shared callback and the screen's price model.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                HeaderViewHolder(parent.inflate(R.layout.selling_item_list_header) as TextView)
            }
            2 -> {
                SummaryViewHolder(parent.inflate(R.layout.selling_item_list_summary) as TextView)
            }
            else -> {
                SellingItemViewHolder(SellingItemView(parent.context), callback, this, activityContract.getPriceModel(), orderMode)
            }
        }
    }

    /**
     * The header shows a fixed label. The summary shows the single locked head's formatted
     * reference price, or a currency symbol when there are zero or several locked heads.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (hasHeaderAndFooter() && position == getHeaderPosition()) {
            holder as HeaderViewHolder
            holder.bindText(context.getString(R.string.selling_item_locked))
        } else if (hasHeaderAndFooter() && position == getFooterPosition()) {
            holder as SummaryViewHolder
            val message = context.getString(R.string.relisting_batch_price_description, (if (stackHeads.size == 1) {
                stackHeads.firstOrNull()?.detail()?.goodsInfo()?.referencePrice()?.formatDefaultCurrencyString() ?: ""
            } else {
                context.getString(R.string.selling_item_default_currency_symbol)
            }))
            holder.bindText(HighlightTextFormatter.format(message))
        } else if (hasHeaderAndFooter()) {
            val index = position.toItemPosition()
            holder as SellingItemViewHolder
            // getFooterPosition() - 2 is the last list index, so the last item row is flagged just
            // as it is without a header.
            holder.bind(index, (if (stacked) stackedItems else flatItems)[index], index == getFooterPosition() - 2, stacked, readOnly)
        } else {
            holder as SellingItemViewHolder
            holder.bind(position, (if (stacked) stackedItems else flatItems)[position], position == itemCount - 1, stacked, readOnly)
        }
    }

    /**
     * Rows of the shown list, plus two while the header and summary are present.
     */
    override fun getItemCount(): Int {
        return (if (stacked) stackedItems.size else flatItems.size) + if (hasHeaderAndFooter()) 2 else 0
    }

    /**
     * Row callbacks: price edits recompute the total, and labels come from the errors applied.
     */
    inner class AdapterCallbackImpl : AssetSelectionListener {
        override fun onPriceChanged() {
            onReset()
        }

        /** The read-only price of a row shows the market's word on its item. */
        override fun getReadOnlyPriceText(assetId: String): String = getAssetLabel(assetId)

        override fun isDescriptionEditable(position: Int): Boolean = activityContract.isEditable()

        override fun isItemSelectable(pos: Int): Boolean {
            return activityContract.isEditable()
        }

        /**
         * Sums prices in cents, multiplied by each head's count when stacked, and sends the total
         * to the screen. Example: heads of 1500 × 2 and 800 × 1 give 3800 cents.
         */
        override fun onReset() {
            var total = 0L
            if (stacked) {
                for (item in stackedItems) {
                    total += item.priceCents() * item.stackCount()
                }
            } else {
                for (item in flatItems) {
                    total += item.priceCents()
                }
            }
            activityContract.setPrice(CurrencyFormatter.formatCents(total).toDouble())
        }

        /**
         * The error message applied for the asset, or a default message taken from one of two
         * response types depending on activityContract.isValid().
         */
        override fun getAssetLabel(assetId: String): String {
            return errorMessages[assetId] ?: (if (activityContract.isValid()) {
                context.getString(ChangeOrderPricesResponse.defaultErrorMessageRes())
            } else {
                context.getString(SellResponse.defaultErrorMessageRes())
            })
        }
    }
}
