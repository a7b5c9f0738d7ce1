/*
 * Builds and edits the item list for an auction listing screen, keeping a sorted raw list and a
 * stacked list in which items with an equal sortKey are merged into one entry. initialize must run
 * first because args is lateinit; it copies the coupons and calls refreshItems, which rebuilds
 * both lists. The stack flag picks which list activeItems exposes and disables coupon changes and
 * coupon names. stackFlow tells observers whether to show a stack button, stackEventsFlow signals
 * coupon picks, and calcSellFeeResult reports the listing fee through callbacks.
 */
package tortanor.listing

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.endpoints.OkResult
import app.listing.router.MembershipRouter
import app.market.request.ListingFeeRequest
import sell.ListingArgs
import auction.AuctionListingInputData
import auction.AuctionListingItem
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.model.Coupon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import order.OrderMode
import util.toSafeDouble

class AuctionListingViewModel : ViewModel() {

    /**
     * Set only by initialize; any method that reads args before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var args: ListingArgs

    private val rawItems = ArrayList<AuctionListingItem>()

    private val stackedItems = ArrayList<AuctionListingItem>()

    private val coupons: MutableList<Coupon> = ArrayList()

    /**
     * Null until syncStackButton first emits; true means at least two raw items share an id.
     */
    val stackFlow = MutableStateFlow<Boolean?>(null)

    private val stackEvents = MutableSharedFlow<Boolean>()

    val stackEventsFlow: Flow<Boolean> = stackEvents

    var stack = false

    /**
     * Returns a snapshot copy, so callers cannot change the coupons held here.
     */
    val coupons_: List<Coupon>
        get() = coupons.toList()

    private val itemComparator = Comparator<AuctionListingItem> { a, b ->
        compareItems(a, b)
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the state held here.
     */
    val activeItems: ArrayList<AuctionListingItem>
        get() = if (stack) stackedItems else rawItems

    fun initialize(args: ListingArgs) {
        this.args = args
        args.prepare()

        stack = false

        coupons.clear()
        coupons.addAll(args.coupons)

        refreshItems()
    }

    fun refreshItems() {
        val newRaw = args.items.map {
            AuctionListingItem(
                sellingItem = it,
                inputData = AuctionListingInputData(depositPrice = it.previewInfo!!.price.toSafeDouble())
            )
        }
        newRaw.forEach { it.sellingItem.prepare() }

        rawItems.clear()
        rawItems.addAll(ArrayList(newRaw.sortedWith(itemComparator)))

        // stackedItems is derived from the sorted rawItems, so it must be rebuilt after rawItems
        // is filled.
        stackedItems.clear()
        stackedItems.addAll(stackItems(rawItems))
    }

    fun removeSellingItem(sellingItem: AuctionListingItem) {
        if (stack) {
            // In stacked mode every item sharing the sort key is removed
            rawItems.removeAll(rawItems.filter { it.sellingItem.sortKey == sellingItem.sellingItem.sortKey }.toSet())
            stackedItems.removeAll(stackedItems.filter { it.sellingItem.sortKey == sellingItem.sellingItem.sortKey }.toSet())

            syncStackButton()
        } else {
            rawItems.remove(sellingItem)

            // The remaining items are sorted again and stackedItems is rebuilt from this full
            // list, while rawItems keeps only entries whose isStacked is false.
            val raw = ArrayList(rawItems.sortedWith(itemComparator))
            rawItems.clear()
            rawItems.addAll(raw.filterNot { it.sellingItem.isStacked })

            stackedItems.clear()
            stackedItems.addAll(stackItems(raw))
        }
    }

    fun stackItems(items: ArrayList<AuctionListingItem>): ArrayList<AuctionListingItem> {
        val raw = items

        val newItems = ArrayList<AuctionListingItem>()
        // Items that are already stacked are placed after the others
        val sorted = raw.sortedWith { a, b ->
            when {
                a.sellingItem.isStacked && b.sellingItem.isStacked -> itemComparator.compare(a, b)
                a.sellingItem.isStacked -> 1
                b.sellingItem.isStacked -> -1
                else -> itemComparator.compare(a, b)
            }
        }

        var last: AuctionListingItem? = null
        for (new in sorted) {
            // Equal keys are adjacent after sorting, so comparing each item with the head of the
            // current group is enough; for example, keys A, A, B give two entries, and the A entry
            // has stackCount 2.
            if (last != null && itemComparator.compare(last, new) == 0) {
                // Same sort key as the previous item: merge into the last stacked entry
                newItems.last().let {
                    val item = it.sellingItem
                    item.stackCount += 1
                    if (item.minPrice != new.sellingItem.minPrice) {
                        // A stack whose items have different minPrice values shows 0.0; for
                        // example, 5.0 and 6.0 give 0.0.
                        item.minPrice = 0.0
                    }
                    if (item.tagKey != new.sellingItem.tagKey) {
                        item.tagKey = null
                    }
                }
            } else {
                last = new
                // The item and its sellingItem are both copied, so the later changes to
                // stackCount, minPrice and tagKey do not touch the raw entry.
                val item = new.copy(sellingItem = new.sellingItem.copy())
                item.sellingItem.sortKey = new.sellingItem.sortKey
                item.sellingItem.stackCount = 1

                newItems.add(item)
            }
        }

        // This runs on every rebuild, so the button state follows the current rawItems.
        syncStackButton()

        return newItems
    }

    private fun compareItems(a: AuctionListingItem, b: AuctionListingItem): Int {
        return a.sellingItem.sortKey.compareTo(b.sellingItem.sortKey)
    }

    private fun syncStackButton() {
        // For example, ids 1, 1, 2 give a set of size 2 against 3 items, so true is emitted.
        val ids = rawItems.map { it.sellingItem.id }.toSet()
        val needToShowStackButton = ids.size != rawItems.size

        viewModelScope.launch {
            stackFlow.emit(needToShowStackButton)
        }
    }

    fun onCouponSelected(intent: Intent, itemForSelectedCoupon: AuctionListingItem) {
        // Coupon choices belong to single items, so picks are ignored while the stacked view is
        // shown.
        if (stack) {
            return
        }

        val result = MembershipRouter.parseResult(intent)
        // NONE clears the item's coupon, SELECTED stores the picked id (null if no coupon came
        // back), and any other type leaves it unchanged.
        when (result.type) {
            MembershipRouter.CouponPickerResultType.NONE -> {
                itemForSelectedCoupon.inputData.feeDiscountCouponId = null
            }
            MembershipRouter.CouponPickerResultType.SELECTED -> {
                itemForSelectedCoupon.inputData.feeDiscountCouponId = result.coupon?.id
            }
            else -> { }
        }

        val newCoupons = result.coupons
        if (!newCoupons.isNullOrEmpty()) {
            updateCoupons(newCoupons)
        }

        viewModelScope.launch {
            stackEvents.emit(true)
        }
    }

    fun updateCoupons(updatedCoupons: List<Coupon>) {
        // Coupons with matching ids are replaced, and the updated versions move to the end of the
        // list.
        val ids = updatedCoupons.map { it.id }.toSet()
        coupons.removeAll { ids.contains(it.id) }
        coupons.addAll(updatedCoupons)
    }

    suspend fun calcSellFeeResult(items: List<AuctionListingItem>, onSuccess: (String) -> Unit, onFail: (String) -> Unit) {
        // The request runs in viewModelScope, so the callbacks fire later from that coroutine, and
        // neither fires for any result other than OkResult or MessageResult.
        viewModelScope.launch {
            val result = ListingFeeRequest(
                items = items.map {
                    ListingFeeRequest.ListingFeeRequestItem(null,
                        goodsId = it.sellingItem.sellInfo.goods.id,
                        assetId = it.sellingItem.sellInfo.assetInfo.assetId,
                        couponId = it.inputData.feeDiscountCouponId,
                        null)
                },
                changePrice = false,
                checkPrice = false,
                isAuction = true
            ).execute()

            when (result) {
                is OkResult -> {
                    // A missing summary text is passed on as an empty string.
                    onSuccess.invoke(result.data.feeSummary.text ?: "")
                }
                is MessageResult -> {
                    onFail.invoke(result.message)
                }
                else -> {}
            }
        }
    }

    fun getMarketConfig(): OrderMode = args.orderMode

    fun getOriginPage() = args.originPage

    /**
     * Items without a coupon id are skipped, so the list can be shorter than activeItems.
     */
    fun getCouponNames(): List<String> = if (stack) emptyList() else activeItems.mapNotNull {
        it.inputData.feeDiscountCouponId
    }
}
