/*
 * Holds the editable state of a screen that lists items for sale or rent or reprices existing
 * orders. applyArguments copies the screen arguments and source items, then rebuildItemLists sorts
 * them into a flat list, with items under review last, and groups equal items into stacks. Edits
 * made on stacks are pushed back to the flat items by syncStackedItems. collectInvalidIndexes
 * validates prices, updateSummary publishes totals to summaryState, and applyErrorMessages marks
 * and reorders items after a failed submission. The bulk actions adjustPrices and
 * applyBargainToAll change prices in place on either list.
 */
package sell

import androidx.lifecycle.ViewModel
import appcontext.AppContextHolder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.listing.creation.network.response.ChangeOrderPricesResponse
import com.netease.buff.listing.creation.network.response.SellResponse
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.userCenter.model.Coupon
import app.like.CurrencyFormatter
import app.sell2.ListingCreationData
import app.sell2.ListingItem
import app.sell2.ListingPreviewState
import kotlinx.coroutines.flow.MutableStateFlow
import com.netease.buff.R
import order.OrderMode
import origin.OriginPage
import app.listing.router.ListingCreationRouter
import summary.SummaryData
import summary.SummaryState
import util.DimensionUtils
import util.showToast
import extensions.toDoubleOrDefault
import kotlin.math.max
import kotlin.math.min

/**
 * The lists are cleared and refilled in place, so a caller holding a reference to flatItems or
 * stackedItems keeps seeing the current contents.
 */
class ListingViewModel : ViewModel() {
    var isCompact = false
    var isSellSide = false
    /**
     * isAutoPrice, isSellMode, isRelistable, sessionId, sellType, inventoryType and listingType
     * are written only by applyArguments.
     */
    var isAutoPrice = false
        private set
    /**
     * Chooses the default message in getErrorMessageFor, and decides whether applyErrorMessages
     * treats incoming keys as order ids or as asset ids.
     */
    var isSellMode = false
        private set
    var isRelistable = false
        private set
    var isAllSelected = false
    var searchKeyword: String? = null
    /**
     * Only applyErrorMessages sets this, and it sets it to true; nothing here resets it.
     */
    var isPriceErrorShown = false
        private set
    /**
     * Set by applyErrorMessages to the flat index of the first item that got no error message, or
     * -1 if every item failed.
     */
    var errorIndex = 0
        private set
    /**
     * Keeps PersistentConfig.currentGame until applyArguments replaces it with args.game.
     */
    var sessionId: String = PersistentConfig.currentGame
        private set
    var sellType: OrderMode = OrderMode.MANUAL_P2P
        private set
    /**
     * Raw argument text; reservePrice parses it and falls back to 0.0 when it is not a number.
     */
    private var reservePriceText: String = ""

    /**
     * Filled by applyArguments, merged by id in replaceCoupons, and searched by id in
     * buildCouponMapBySellOrder.
     */
    val coupons: MutableList<Coupon> = mutableListOf()
    /**
     * Replaced wholesale with args.usedCouponIds in applyArguments; replaceCoupons leaves it
     * unchanged.
     */
    private val couponUniqueIds: MutableList<String> = mutableListOf()
    var inventoryType: OriginPage = OriginPage.INVENTORY
        private set
    /**
     * Unsorted input items. rebuildItemLists derives flatItems and pendingItems from this list,
     * and the coupon map reads it.
     */
    private val sourceItems: MutableList<ListingItem> = mutableListOf()
    var listingType: ListingCreationRouter.ListingType = ListingCreationRouter.ListingType.LISTING_SELL
        private set
    val submittable = MutableStateFlow(false)

    // 平铺列表
    val flatItems: MutableList<ListingItem> = mutableListOf()
    // 平铺列表 中的 已提交审核
    val pendingItems: MutableList<ListingItem> = mutableListOf()
    // 堆叠列表
    val stackedItems: MutableList<ListingItem> = mutableListOf()
    // 堆叠列表 中的 已提交审核
    val stackedPendingItems: MutableList<ListingItem> = mutableListOf()

    /** The flat items under review (the same as [pendingItems]), which the list step shows last. */
    val reviewingItems: List<ListingItem> get() = pendingItems

    /** The coupons on the orders being repriced, by order id (see [buildCouponMapBySellOrder]). */
    val couponMapBySellOrder: Map<String, Coupon> get() = buildCouponMapBySellOrder()

    /**
     * Defines both the list order and stack identity: rebuildStackList puts consecutive items that
     * compare equal into one stack. In CHANGE_PRICE_RENT, two items with the same groupKey but
     * different modes form separate stacks. In any other type the mode is ignored, so those items
     * share a stack.
     */
    private val itemComparator = Comparator<ListingItem> { a, b ->
        val c = compareByRentId(a, b)
        if (c != 0) {
            return@Comparator c
        }

        compareValues(a.groupKey(), b.groupKey())
    }

    /**
     * Arguments are swapped, so the higher mode id sorts first. For example, ids 2 and 1 give -1,
     * which places the id-2 item ahead. Every other listing type returns 0 and leaves groupKey to
     * decide.
     */
    private fun compareByRentId(a: ListingItem, b: ListingItem): Int {
        return if (listingType == ListingCreationRouter.ListingType.CHANGE_PRICE_RENT) {
            b.mode().id.toInt() compareTo a.mode().id.toInt()
        } else {
            0
        }
    }

    /**
     * Used only by applyErrorMessages to reorder the flat list after a submission fails.
     */
    private val stackComparator = Comparator<ListingItem> { a, b -> compareByPriority(a, b) }

    /**
     * 排序优先级：
     *   P1. 报错状态
     *   P2. priority 降序，sortKey 升序，价格降序
     *   P3. 有报错时最后比较报错信息
     */
    private fun compareByPriority(a: ListingItem, b: ListingItem): Int {
        // Lower errorState sorts first. applyErrorMessages sets 1 for items with a message and 2
        // for the rest, so failing items come first.
        val errorOrder = a.errorState().compareTo(b.errorState())
        if (errorOrder != 0) {
            return errorOrder
        }

        // b is compared with a, giving descending priority; the price check below uses the same
        // swap.
        val priorityOrder = b.sellPricing().priority().compareTo(a.sellPricing().priority())
        if (priorityOrder != 0) {
            return priorityOrder
        }

        val sortKeyOrder = a.orderInfo().asset().sortKey().compareTo(b.orderInfo().asset().sortKey())
        if (sortKeyOrder != 0) {
            return sortKeyOrder
        }

        val priceOrder = b.sellPricing().price().compareTo(a.sellPricing().price())
        if (priceOrder != 0) {
            return priceOrder
        }

        // Reaching here means both error states are equal, so checking only a covers both items.
        // Failing items then sort alphabetically by message.
        if (a.errorState() == 1) {
            return getErrorMessageFor(a.orderInfo().asset().assetId())
                .compareTo(getErrorMessageFor(b.orderInfo().asset().assetId()))
        }

        return 0
    }

    /**
     * Keyed by asset id. applyErrorMessages replaces the whole map, and getErrorMessageFor reads
     * it.
     */
    private val errorMessages: MutableMap<String, String> = mutableMapOf()
    /**
     * Written by updatePriceChanged; true when two flat items share a groupKey.
     */
    val priceChanged = MutableStateFlow(false)
    /**
     * Stays null until updateSummary first runs.
     */
    val summaryState: MutableStateFlow<SummaryState?> = MutableStateFlow(null)

    val resultInfo = ListingResultInfo()

    /**
     * Bounds applied by adjustPricesByRatio; a new price outside them is skipped without any
     * message.
     */
    private val maxPriceCents = DimensionUtils.toCents(999999999.99)
    private val minPriceCents = DimensionUtils.toCents(0.0)

    val reservePrice: Double
        get() = reservePriceText.toDoubleOrNull() ?: 0.0

    /**
     * Both getters run collectInvalidIndexes, which writes parsed prices and validated rent values
     * back into the items, so reading them changes item state.
     */
    val flatInvalidIndexes: List<Int>
        get() = collectInvalidIndexes(flatItems)

    val stackedInvalidIndexes: List<Int>
        get() = collectInvalidIndexes(stackedItems)

    /**
     * Returns flatItems in both modes. In stack mode it first copies stack edits into the flat
     * items.
     */
    fun getFlatItemsOrStack(isStackMode: Boolean): List<ListingItem> {
        if (isStackMode) {
            syncStackedItems(isStackMode = true)
        }
        return flatItems
    }

    /**
     * Linear search by unique id in the list chosen by the mode; returns null when nothing
     * matches.
     */
    fun findItemByUniqueId(id: String, stackMode: Boolean): ListingItem? {
        return if (!stackMode) {
            flatItems.find { it.getUniqueId() == id }
        } else {
            stackedItems.find { it.getUniqueId() == id }
        }
    }

    /**
     * A source item adds a pair only when it has a non-blank coupon id that matches a known coupon
     * and a non-blank sell-order id. If two items share an order id, toMap keeps the later coupon.
     */
    fun buildCouponMapBySellOrder(): Map<String, Coupon> {
        return sourceItems
            .mapNotNull {
                val couponId = it.sellPricing().feeDiscountCouponId()
                    ?.takeIf { id -> id.isNotBlank() }
                    ?: return@mapNotNull null
                val coupon = coupons.find { coupon -> coupon.id == couponId } ?: return@mapNotNull null
                val sellOrderId = it.orderInfo().sellOrder()?.id?.takeIf { id -> id.isNotBlank() }
                    ?: return@mapNotNull null
                Pair(sellOrderId, coupon)
            }.toMap()
    }

    /**
     * rebuildItemLists must run after sourceItems is refilled and before updatePriceChanged, which
     * reads the rebuilt flatItems.
     */
    fun applyArguments(args: ListingCreationData) {
        isSellMode = args.type.isChangePrice
        sessionId = args.game
        inventoryType = args.originPage
        isAutoPrice = args.autoPrice
        sellType = args.mode
        reservePriceText = args.reservePriceText
        inventoryType = args.originPage
        isRelistable = args.relistable
        listingType = args.type
        sourceItems.clear()
        sourceItems.addAll(args.items)

        rebuildItemLists()

        coupons.clear()
        coupons.addAll(args.coupons)
        couponUniqueIds.clear()
        couponUniqueIds.addAll(args.usedCouponIds)

        updatePriceChanged()
    }

    /** Busy while a submission runs (see [isSellSide]). */
    fun isBusy(): Boolean = isSellSide

    /**
     * These removers change one list only; the other flat, pending and stacked lists stay as they
     * were until a rebuild. The removeAt variants throw when pos is out of range.
     */
    fun removePendingItem(item: ListingItem): Boolean {
        return pendingItems.remove(item)
    }

    fun removeFlatItem(item: ListingItem): Boolean {
        return flatItems.remove(item)
    }

    fun removeFlatItemAt(pos: Int) = flatItems.removeAt(pos)

    fun removeStackedPendingItem(item: ListingItem): Boolean {
        return stackedPendingItems.remove(item)
    }

    fun removeStackedItemAt(pos: Int) = stackedItems.removeAt(pos)

    /**
     * Stores the parsed reserve price only when it lies within the inclusive min..max range.
     * Unparsable text or a missing bound clears it and returns false. For example, with bounds 1.0
     * and 10.0, "10" is kept as 10.0, while "10.01" clears it.
     */
    fun validateReservePrice(item: ListingItem): Boolean {
        val reservePriceStr = item.rentPricing().input().reservePriceText()
        val reservePrice = reservePriceStr?.toDoubleOrNull()
        val min = item.rentPricing().input().reservePriceMin()
        val max = item.rentPricing().input().reservePriceMax()

        return if (reservePrice == null) {
            item.rentPricing().setReservePrice(null)
            false
        } else if (min == null || max == null) {
            item.rentPricing().setReservePrice(null)
            false
        } else {
            val result = (min..max).contains(reservePrice)
            item.rentPricing().setReservePrice(if (result) reservePrice else null)
            result
        }
    }

    /**
     * Same scheme as validateReservePrice, applied to the rent price text and its
     * rentPriceMin/rentPriceMax bounds.
     */
    fun validateMinPrice(item: ListingItem): Boolean {
        val minPriceStr = item.rentPricing().input().rentPriceText()
        val minPrice = minPriceStr?.toDoubleOrNull()
        val min = item.rentPricing().input().rentPriceMin()
        val max = item.rentPricing().input().rentPriceMax()

        return if (minPrice == null) {
            item.rentPricing().setRentPrice(null)
            false
        } else if (min == null || max == null) {
            item.rentPricing().setRentPrice(null)
            false
        } else {
            val result = (min..max).contains(minPrice)
            item.rentPricing().setRentPrice(if (result) minPrice else null)
            result
        }
    }

    /**
     * The value is already an Int, and IntRange includes both ends. With bounds 5 and 20, a value
     * of 20 is kept and 21 is cleared.
     */
    fun validateMaxPrice(item: ListingItem): Boolean {
        val bargainMaxInPrice = item.rentPricing().input().maxPrice()
        return if (bargainMaxInPrice == null) {
            item.rentPricing().setMaxPrice(null)
            false
        } else {
            val priceItemMin = item.rentPricing().input().maxPriceLower()
            val priceItemMax = item.rentPricing().input().maxPriceUpper()

            val result = IntRange(priceItemMin, priceItemMax).contains(bargainMaxInPrice)
            if (result) {
                item.rentPricing().setMaxPrice(bargainMaxInPrice)
            } else {
                item.rentPricing().setMaxPrice(null)
            }
            result
        }
    }

    /**
     * Updates only the first matching flat item and the first matching stacked item. Items without
     * a sell order never match.
     */
    fun setAllowBargainForOrder(sellOrderId: String, allowBargain: Boolean?) {
        flatItems.find { it.orderInfo().sellOrder()?.id == sellOrderId }?.apply {
            sellPricing().setAllowBargain(allowBargain)
        }
        stackedItems.find { it.orderInfo().sellOrder()?.id == sellOrderId }?.apply {
            sellPricing().setAllowBargain(allowBargain)
        }
    }

    /**
     * Same lookup as setAllowBargainForOrder, writing the reserve price text instead.
     */
    fun setReservePriceForOrder(sellOrderId: String, reservePrice: String?) {
        flatItems.find { it.orderInfo().sellOrder()?.id == sellOrderId }?.apply {
            sellPricing().setReservePrice(reservePrice)
        }
        stackedItems.find { it.orderInfo().sellOrder()?.id == sellOrderId }?.apply {
            sellPricing().setReservePrice(reservePrice)
        }
    }

    /**
     * In stack mode, a stack of several items writes into every flat item with its groupKey. It
     * passes true as the second argument only when exactly one flat item matches. A single-item
     * stack matches by unique id and always passes true. Otherwise only stackedItems is rebuilt
     * from flatItems, and stackedPendingItems stays unchanged.
     */
    fun syncStackedItems(isStackMode: Boolean) {
        if (isStackMode) {
            stackedItems.forEach {
                if (it.stackCount() > 1) {
                    // 多件堆叠
                    val accountItems = flatItems.filter { item -> item.groupKey() == it.groupKey() }
                    accountItems.forEach { r ->
                        r.syncFrom(it, accountItems.size == 1)
                    }
                } else {
                    // 单件
                    val filter = flatItems.filter { item -> item.getUniqueId() == it.getUniqueId() }
                    filter.forEach { r ->
                        r.syncFrom(it, true)
                    }
                }
            }
        } else {
            rebuildStackList(flatItems, stackedItems)
        }
    }

    fun collectInvalidIndexes(list: List<ListingItem>): List<Int> {
        val result = mutableListOf<Int>()
        list.forEachIndexed { index, item ->
            if (item.isSellEnabled()) {
                // Unparsable sell text becomes 0.0 and is stored as the price. The index is then
                // flagged when the price converts to 0 cents, so "abc" counts as invalid.
                val p = item.sellPricing().priceText().toDoubleOrNull() ?: 0.0
                item.sellPricing().setPrice(p)
                if (DimensionUtils.toCents(p) == 0L) {
                    result.add(index)
                }
            }
            if (item.isRentEnabled()) {
                // All three validators run on every rent-enabled item, even after one fails,
                // because each also writes its stored value.
                val reserveValid = validateReservePrice(item)
                val minValid = validateMinPrice(item)
                val maxValid = validateMaxPrice(item)
                // The contains check keeps an item that fails both the sell and the rent checks
                // from being listed twice.
                if ((!reserveValid || !minValid || !maxValid) && !result.contains(index)) {
                    result.add(index)
                }
            }
        }
        return result
    }

    fun updatePriceChanged() {
        // Any repeated groupKey makes this true. For example, keys A, A, B give 2 distinct keys
        // for 3 items, so the result is true.
        val changed = flatItems.map { it.groupKey() }.toSet().size != flatItems.size
        priceChanged.value = changed
    }

    /**
     * A coupon whose id appears in the update is replaced, and the updated coupons are appended at
     * the end, so they move behind the untouched ones.
     */
    fun replaceCoupons(updatedCoupons: List<Coupon>) {
        val currentUniqueIds = updatedCoupons.map { it.id }
        coupons.removeAll { currentUniqueIds.contains(it.id) }

        coupons.addAll(updatedCoupons)
    }

    /**
     * pendingItems ends up as a subset of flatItems. The flat list holds every source item, with
     * the reviewing ones appended after the others in itemComparator order.
     */
    fun rebuildItemLists() {
        pendingItems.clear()
        flatItems.clear()

        val sortedItems = sourceItems.sortedWith(itemComparator)
        sortedItems.forEach {
            if (it.isReviewing()) {
                pendingItems.add(it)
            } else {
                flatItems.add(it)
            }
        }

        flatItems.addAll(pendingItems)

        rebuildStacks()
    }

    /**
     * The two stack lists are independent. stackedItems groups all flat items, including reviewing
     * ones, while stackedPendingItems groups only the pending ones.
     */
    fun rebuildStacks() {
        rebuildStackList(flatItems, stackedItems)
        rebuildStackList(pendingItems, stackedPendingItems)
    }

    /**
     * Each run of consecutive items that itemComparator calls equal becomes one stacked item whose
     * count is the run length. A field keeps the first item's value only while every later member
     * has the same value; otherwise it is cleared, or the price is set to 0.0.
     */
    fun rebuildStackList(flattenItems: List<ListingItem>, stackItems: MutableList<ListingItem>) {
        stackItems.clear()
        val flatVisibleItems = flattenItems.sortedWith { o1, o2 ->
            when {
                // 都在审核中：按常规顺序比较
                o1.isReviewing() && o2.isReviewing() -> itemComparator.compare(o1, o2)
                // 正在审核中排在最后
                o1.isReviewing() -> 1
                o2.isReviewing() -> -1
                else -> itemComparator.compare(o1, o2)
            }
        }
        // For example, sorted keys A, A, B produce stack A with count 2 and stack B with count 1.
        var stackStart: ListingItem? = null
        flatVisibleItems.forEach { item ->
            val comparison = stackStart?.let { itemComparator.compare(it, item) }
            // stackStart changes only when a new stack starts, so each item is compared with the first
            // item of the current stack.
            if (stackStart == null || comparison != 0) {
                // The stack is built from copy() of the first item's parts, and its note, rent
                // price text, deposit and maximum days are seeded from that item's sell order.
                val orderInfo = item.orderInfo().copy()
                val pricing = item.rentPricing().copy()
                val stacked = item.copy(item.sellPricing().copy(), pricing, orderInfo)
                stacked.setStackCount(1)
                stacked.setOrderNote(if (item.isReviewing()) {
                    item.orderInfo().sellOrder()?.userDescription
                } else {
                    item.orderInfo().sellOrder()?.userDescription
                })
                stacked.setRentPriceText(item.orderInfo().sellOrder()?.rentOrder?.unitPrice)
                stacked.setDepositText(item.orderInfo().sellOrder()?.rentOrder?.deposit)
                stacked.setMaxRentDays(item.orderInfo().sellOrder()?.rentOrder?.maxDays)
                stackItems.add(stacked)

                // Only the first item of each run has its own reviewing flag and message reset
                // from its order state; later members change only the stack.
                item.setReviewing(item.orderInfo().state() == ListingPreviewState.LISTING_REVIEWING)
                item.setReviewMessage(item.orderInfo().reviewMessage())

                stackStart = item
            } else {
                // Any reviewing member marks the whole stack as reviewing, and the last reviewing
                // member's message wins.
                val last = stackItems.last().apply {
                    setStackCount(stackCount() + 1)
                    if (item.orderInfo().state() == ListingPreviewState.LISTING_REVIEWING) {
                        setReviewing(true)
                        setReviewMessage(item.orderInfo().reviewMessage())
                    }
                }
                // Modes can differ here only when itemComparator ignored them, that is outside
                // CHANGE_PRICE_RENT. A mixed stack then falls back to SELL or RENT according to
                // listingType.isSell().
                if (last.mode() != item.mode()) {
                    last.setMode(if (listingType.isSell()) ListingItem.Mode.SELL else ListingItem.Mode.RENT)
                }
                // A price of 0.0 marks a stack with mixed prices, and updateSummary leaves such a
                // stack out of the sell totals.
                if (last.sellPricing().priceCents() != item.sellPricing().priceCents()) {
                    last.sellPricing().setPrice(0.0)
                }

                if (item.isReviewing()) {
                    if (last.orderNote() != item.orderInfo().sellOrder()?.userDescription) {
                        last.setOrderNote(null)
                    }
                } else {
                    if (last.orderNote() != item.orderInfo().sellOrder()?.userDescription) {
                        last.setOrderNote(null)
                    }
                }
                // These three compare with the member's own rent pricing, whereas the text fields
                // below compare with the rent order on its sell order.
                if (last.rentPricing().maxPrice() != item.rentPricing().maxPrice()) last.rentPricing().setMaxPrice(null)
                if (last.rentPricing().reservePrice() != item.rentPricing().reservePrice()) last.rentPricing().setReservePrice(null)
                if (last.rentPricing().rentPrice() != item.rentPricing().rentPrice()) last.rentPricing().setRentPrice(null)

                if (last.rentPriceText() != item.orderInfo().sellOrder()?.rentOrder?.unitPrice) {
                    last.setRentPriceText(null)
                }
                if (last.depositText() != item.orderInfo().sellOrder()?.rentOrder?.deposit) {
                    last.setDepositText(null)
                }
                if (last.maxRentDays() != item.orderInfo().sellOrder()?.rentOrder?.maxDays) {
                    last.setMaxRentDays(null)
                }
            }
        }
    }

    /**
     * Stack mode weights each entry by stackCount; flat mode counts each item once. Sell totals
     * skip items whose price is 0.0. The fee figure adds price minus fee, or the full price for
     * reviewing items. For example, a stack of 3 priced 10.0 with fee text "0.25" adds 30.0 to the
     * price total and 29.25 to the fee total.
     */
    fun updateSummary(isStackMode: Boolean) {
        var sellCount = 0
        var sellPrice = 0.0
        var sellFee = 0.0

        var rentalCount = 0
        var rentalPrice = 0.0
        var rentalLeasePriceFee = 0.0

        val hasSell: Boolean
        val hasRental: Boolean
        if (isStackMode) {
            stackedItems.forEach {
                if (it.isSellEnabled() && it.sellPricing().price() != 0.0) {
                    sellCount += it.stackCount()
                    sellPrice += it.sellPricing().price() * it.stackCount()
                    sellFee += if (it.isReviewing()) {
                        it.sellPricing().price() * it.stackCount()
                    } else {
                        it.sellPricing().price() * it.stackCount() -
                            (it.sellPricing().feeText()?.toDoubleOrNull() ?: 0.0) * it.stackCount()
                    }
                }
                if (it.isRentEnabled()) {
                    // In stack mode, a rent-enabled stack is counted even without a rent price;
                    // flat mode counts only items that have one.
                    rentalCount += it.stackCount()
                    val rentPrice = it.rentPricing().rentPrice()
                    if (rentPrice != null) {
                        rentalPrice += rentPrice * it.stackCount()
                        rentalLeasePriceFee += rentPrice * it.stackCount() -
                            (it.rentPricing().feeText()?.toDoubleOrDefault(0.0) ?: 0.0) * it.stackCount()
                    }
                }
            }
            // These flags depend only on whether the side is enabled, so a section can be reported
            // with a count of 0 when no price is valid.
            hasSell = stackedItems.any { it.isSellEnabled() }
            hasRental = stackedItems.any { it.isRentEnabled() }
        } else {
            flatItems.forEach {
                if (it.isSellEnabled() && it.sellPricing().price() != 0.0) {
                    sellCount += 1
                    sellPrice += it.sellPricing().price()
                    sellFee += if (it.isReviewing()) {
                        it.sellPricing().price()
                    } else {
                        it.sellPricing().price() - (it.sellPricing().feeText()?.toDoubleOrNull() ?: 0.0)
                    }
                }
                if (it.isRentEnabled()) {
                    val rentPrice = it.rentPricing().rentPrice()
                    if (rentPrice != null) {
                        rentalCount += 1
                        rentalPrice += rentPrice
                        rentalLeasePriceFee += rentPrice -
                            (it.rentPricing().feeText()?.toDoubleOrDefault(0.0) ?: 0.0) * it.stackCount()
                    }
                }
            }
            hasSell = flatItems.any { it.isSellEnabled() }
            hasRental = flatItems.any { it.isRentEnabled() }
        }

        // Each SummaryData receives the enabled flag, the price total, the after-fee total and the
        // count, in that order.
        summaryState.value = SummaryState(
            SummaryData(hasSell, sellPrice, sellFee, sellCount),
            SummaryData(hasRental, rentalPrice, rentalLeasePriceFee, rentalCount)
        )
    }

    /**
     * Without a stored message, it returns a default string resource from the app context, chosen
     * by isSellMode.
     */
    fun getErrorMessageFor(assetId: String): String {
        return this.errorMessages[assetId] ?: (if (isSellMode) {
            AppContextHolder.get().getString(ChangeOrderPricesResponse.defaultErrorMessageRes())
        } else {
            AppContextHolder.get().getString(SellResponse.defaultErrorMessageRes())
        })
    }

    /**
     * In sell mode, order ids are re-keyed to the asset id of each flat item with that sell order,
     * and ids that match no item are dropped. The flat list is then reordered in place, and the
     * stacked lists are left unchanged.
     */
    fun applyErrorMessages(idToErrorMessage: Map<String, String>) {
        val transformedMessages = LinkedHashMap<String, String>(idToErrorMessage.size)
        val errorMap = if (isSellMode) {
            // 按订单ID映射成资产ID对应的报错信息
            flatItems.forEach { item ->
                item.orderInfo().sellOrder()?.id?.let { idToErrorMessage[it] }?.let { errorMessage ->
                    val key = item.orderInfo().asset().assetId() // asset id
                    transformedMessages[key] = errorMessage
                }
            }
            transformedMessages
        } else {
            // 已是资产ID对应的报错信息
            idToErrorMessage
        }

        // 标记每个商品的报错状态
        flatItems.forEach {
            // An asset with a message gets state 1 and any other gets 2; for example, keys {a1}
            // over assets a1 and a2 give states 1 and 2.
            it.setErrorState(if (errorMap.containsKey(it.orderInfo().asset().assetId())) 1 else 2)
        }

        isPriceErrorShown = true
        this.errorMessages.clear()
        errorMap.forEach { entry ->
            this.errorMessages[entry.key] = entry.value
        }
        flatItems.sortedWith(stackComparator)
        // sortedWith returns a new list, so it is copied back with clear and addAll to keep the
        // same list object.
        val sorted = flatItems.sortedWith(stackComparator)
        flatItems.clear()
        flatItems.addAll(sorted)
        errorIndex = flatItems.indexOfFirst { it.errorState() == 2 }
    }

    /**
     * adjustPriceRatio is a percentage, so 10 becomes 0.1. A null or zero ratio returns without a
     * toast. Only the first error is shown; otherwise the done message appears even if no price
     * changed.
     */
    fun adjustPrices(
        stacked: Boolean,
        adjustPriceRatio: Double?,
        limitMin: Double?,
        limitMax: Double?
    ) {
        if (adjustPriceRatio == null || adjustPriceRatio == 0.0) {
            return
        }

        val percentage = adjustPriceRatio / 100.0
        val minCents = limitMin?.let { DimensionUtils.toCents(it) }
        val maxCents = limitMax?.let { DimensionUtils.toCents(it) }
        val errorMessage = if (stacked) {
            adjustPricesByRatio(stackedItems, percentage, minCents, maxCents)
        } else {
            adjustPricesByRatio(flatItems, percentage, minCents, maxCents)
        }
        // Show the first error, or the adjusted-price notice
        val context = AppContextHolder.get()
        if (errorMessage != null) {
            showToast(context, errorMessage)
        } else {
            showToast(context, AppContextHolder.get().getString(R.string.adjust_price_done))
        }
    }

    /**
     * Keeps the first eligibility message but still adjusts every eligible item. The amount is
     * |price × ratio| in cents, clamped to whichever limits are given, then negated for a
     * decrease. For example, 1000 cents with limits 500 and 800 becomes 800, or -800 when
     * decreasing.
     */
    fun adjustPricesByRatio(
        items: List<ListingItem>,
        ratio: Double,
        limitMinCents: Long?,
        limitMaxCents: Long?
    ): String? {
        var errorMessage: String? = null
        val decrease = ratio < 0
        items.forEach { item ->
            if (item.isSellEnabled()) {
                val (canAdjust, message) = checkBargainEligibility(item, limitMinCents, decrease)
                errorMessage = errorMessage ?: message
                if (canAdjust) {
                    var adjustCents = DimensionUtils.toCents(kotlin.math.abs(item.sellPricing().price() * ratio))
                    when {
                        limitMinCents == null && limitMaxCents != null -> adjustCents = min(limitMaxCents, adjustCents)
                        limitMinCents != null && limitMaxCents == null -> adjustCents = max(limitMinCents, adjustCents)
                        limitMinCents != null && limitMaxCents != null -> {
                            adjustCents = when {
                                adjustCents < limitMinCents -> limitMinCents
                                adjustCents > limitMaxCents -> limitMaxCents
                                else -> adjustCents
                            }
                        }
                    }
                    if (decrease) adjustCents = -adjustCents
                    val newPrice = item.sellPricing().priceCents() + adjustCents
                    // A result below zero or above the maximum leaves the price unchanged and adds
                    // no message.
                    val inBound = newPrice <= maxPriceCents && minPriceCents <= newPrice
                    if (inBound) {
                        item.sellPricing().setPrice(
                            CurrencyFormatter.formatCents(item.sellPricing().priceCents() + adjustCents).toDouble()
                        )
                    }
                }
            }
        }
        return errorMessage
    }

    /**
     * The checks run in order and the first failing one supplies the message. For example, a
     * decrease with a minimum limit of 500 cents on a 300-cent price is refused.
     */
    fun checkBargainEligibility(
        item: ListingItem,
        limitMinCents: Long?,
        decrease: Boolean
    ): Pair<Boolean, String?> {
        return when {
            item.orderInfo().sellOrder() == null ->
                Pair(false, AppContextHolder.get().getString(R.string.adjust_price_no_order))
            item.sellPricing().priceCents() == 0L ->
                Pair(false, AppContextHolder.get().getString(R.string.adjust_price_zero))
            decrease && limitMinCents != null && item.sellPricing().priceCents() < limitMinCents ->
                Pair(false, AppContextHolder.get().getString(R.string.adjust_price_below_min))
            else -> Pair(true, null)
        }
    }

    /**
     * Flat and stacked items are updated separately, with no sync between them. An eligible item
     * gets allowBargain set to the opposite of noMoreBargain. When a ratio is given, its reserve
     * price becomes price × ratio / 100 in formatted cents, so a price of 80.0 at ratio 90 gives
     * about 72.
     */
    fun applyBargainToAll(noMoreBargain: Boolean, reservedPriceRatio: Double?) {
        // Apply new conditions to all eligible items
        flatItems.forEach { item ->
            if (item.canApplyBargain(reservePrice)) {
                item.sellPricing().setAllowBargain(!noMoreBargain)
                if (reservedPriceRatio != null) {
                    item.sellPricing().setReservePrice(
                        CurrencyFormatter.formatCents(DimensionUtils.toCents(item.sellPricing().price() * reservedPriceRatio / 100))
                    )
                }
            }
        }
        stackedItems.forEach { item ->
            if (item.canApplyBargain(reservePrice)) {
                item.sellPricing().setAllowBargain(!noMoreBargain)
                if (reservedPriceRatio != null) {
                    item.sellPricing().setReservePrice(
                        CurrencyFormatter.formatCents(DimensionUtils.toCents(item.sellPricing().price() * reservedPriceRatio / 100))
                    )
                }
            }
        }
    }
}
