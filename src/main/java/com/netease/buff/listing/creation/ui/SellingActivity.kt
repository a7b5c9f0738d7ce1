package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.like.CurrencyFormatter
import app.listing.router.ListingCreationRouter
import app.listing.router.MembershipRouter
import app.listing.sell.ListingPriceView
import app.listing.sell.SectionHeaderDecoration
import app.listing.sell.SellingItemsAdapter
import app.market.request.SellingFeeRequest
import app.sell.ChangeListingPricesRequest
import app.sell.CreateSellOrderRequest
import app.sell2.ListingAsset
import app.sell2.ListingGoods
import app.sell2.ListingItem
import app.sell2.ListingPrice
import app.sell2.SellingData
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ActivitySellingBinding
import com.netease.buff.databinding.BulkActionItemBinding
import com.netease.buff.listing.creation.model.BulkBargainSettingRequestItem.BulkBargainSettingItem
import com.netease.buff.listing.creation.network.response.ChangeOrderPricesResponse
import com.netease.buff.listing.creation.network.response.SellResponse
import com.netease.buff.market.model.sell.ListingResultInfo
import extensions.gone
import extensions.setOnClick
import extensions.show
import kotlinx.coroutines.launch
import nav.CouponPicker
import origin.OriginPage
import sell.ListingSource
import sellingmodel.SellingItem
import java.math.BigDecimal
import java.math.RoundingMode
import pricing.SellingPricing

/**
 * The selling screen (the older listing flow): lists the items of [ListingCreationRouter.sellingData]
 * through [SellingItemsAdapter] (identical items may be stacked under one price with the stack
 * switch), lets the user enter each price and sends them as new listings or, for a price change, as
 * the orders' new prices. It closes with RESULT_OK and a [ListingResultInfo] of the items sent. The
 * total of the prices and the fee the market asks for them show in the bottom bar; the bulk actions
 * change all prices at once.
 */
class SellingActivity : BuffActivity() {

    lateinit var binding: ActivitySellingBinding

    /** The panel's items (see [SellingViewModel]). */
    lateinit var viewModel: SellingViewModel

    lateinit var adapter: SellingItemsAdapter

    lateinit var layoutManager: LinearLayoutManager

    private val handler = Handler(Looper.getMainLooper())

    /** Asks for the fee again once the prices have stayed unchanged for a moment. */
    private val delayedRefresh = Runnable { RefreshStateAction(this).invoke() }

    /** When the latest fee request was sent; an answer to an older one is not shown. */
    private var feeTimestamp = 0L

    private var sellingData: SellingData? = null

    /** The coupon picker's answer goes to the row that opened it. */
    private var onCouponPicked: ((CouponPicker.Result) -> Unit)? = null

    private val couponPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onCouponPicked?.invoke(CouponPicker.parseResult(result.data))
        onCouponPicked = null
    }

    /** While the items are being sent, their prices can't be changed. */
    private var submitting = false

    /** What the list asks of the screen: the stack switch, the total, the origin page. */
    private val priceView = object : ListingPriceView {
        override val priceModel: OriginPage
            get() = when (sellingData?.source) {
                ListingSource.STORE -> OriginPage.STORE
                ListingSource.BACKPACK -> OriginPage.BACKPACK
                else -> OriginPage.INVENTORY
            }

        /** The stack switch shows while some items are identical. */
        override fun setPriceVisible(show: Boolean) {
            panelListener.onStackVisibilityChanged(show)
        }

        /** A price changed (the total is [price]): the fee is asked for again. */
        override fun setPrice(price: Double) {
            handler.removeCallbacks(delayedRefresh)
            handler.postDelayed(delayedRefresh, 300L)
        }

        override val isEditable: Boolean get() = !submitting

        /** The list's errors are keyed by sell order for a price change. */
        override val isValid: Boolean get() = sellingData?.isChangePrice == true

        override val inputText: String get() = ""

        override fun clearInput() {
            binding.bottomBar.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The router sets the data before it starts this screen; without it there is nothing to sell.
        val data = ListingCreationRouter.sellingData ?: return finish()
        sellingData = data
        data.noticeText?.takeIf { it.isNotBlank() }?.let {
            binding.notice.text = it
            binding.notice.show()
        }
        val items = data.items.mapIndexed { index, item -> SellingItem.from(item, index, data.isChangePrice) }
        adapter = SellingItemsAdapter(this, items, data.coupons, priceView, data.mode, false, binding.stack)
        adapter.bargainConfig = SellingItemsAdapter.BargainConfig(data.bargainEnabled, "")
        viewModel = SellingViewModel(items) { adapter.toRawPosition(it) }
        layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SectionHeaderDecoration(this, adapter, data.isChangePrice))
        binding.stack.setOnCheckedChangeListener { _, checked ->
            adapter.setStacked(checked)
            refreshState()
        }
        binding.submit.setText(if (data.isChangePrice) R.string.selling_submit_change_price else R.string.selling_submit)
        binding.submit.setOnClick { submit(data) }
        binding.bulkActions.setOnClick { showBulkActions(binding.bulkActions) }
        refreshState()
    }

    override fun onDestroy() {
        handler.removeCallbacks(delayedRefresh)
        super.onDestroy()
    }

    private fun submit(data: SellingData) {
        val items = adapter.getSyncedItems()
        // Every item needs a price above zero.
        if (items.any { it.priceCents() <= 0L }) {
            adapter.findZeroPriceItem().first?.let { binding.recyclerView.scrollToPosition(it) }
            toastLong(getString(R.string.selling_price_invalid))
            showSellBarTip()
            return
        }
        val type = if (data.isChangePrice) ListingCreationRouter.ListingType.CHANGE_PRICE_SELL else ListingCreationRouter.ListingType.LISTING_SELL
        val listings = items.map { toListingItem(it, data, type) }
        val steamId = items.firstOrNull()?.info?.source?.steamId
        submitting = true
        binding.submit.isEnabled = false
        launch {
            val result = if (data.isChangePrice) {
                ChangeListingPricesRequest(listings, data.game).call()
            } else {
                CreateSellOrderRequest(listings, data.game, steamId, data.mode).call()
            }
            when (result) {
                is OkResult -> {
                    // The market's errors, by asset id (by order id for a price change): those items were not sent.
                    val errors = when (val response = result.data) {
                        is SellResponse -> response.errorMessages()
                        is ChangeOrderPricesResponse -> response.errorMessages()
                        else -> emptyMap()
                    }
                    // Where the panel offers bargain settings, the orders sent keep the ones it gave them (the reserve only while bargains are on).
                    val bargains = items.filter { data.bargainEnabled && !errors.containsKey(it.info.sellOrder?.id.orEmpty()) }.mapNotNull { item ->
                        item.info.sellOrder?.let { BulkBargainSettingItem(it.id, item.info.bargainEnabled != false, item.info.bargainMinPrice.takeIf { item.info.bargainEnabled != false }) }
                    }
                    if (bargains.isNotEmpty()) (SubmitBulkBargainSetting(bargains)() as? MessageResult)?.let { toastLong(it.message) }
                    val info = ListingResultInfo()
                    items.filterNot { errors.containsKey(it.info.assetInfo.assetId) || errors.containsKey(it.info.sellOrder?.id.orEmpty()) }.forEach {
                        val goods = it.info.goods
                        info.results.add(ListingResultInfo.ListingResultData(it.info.assetInfo.assetId, it.price, goods.name, goods.goodsInfo.iconUrl))
                    }
                    setResult(Activity.RESULT_OK, Intent().also { intent -> ListingCreationRouter.putResult(intent, info) })
                    if (errors.isEmpty()) return@launch finish()
                    // The refused items stay on the panel, first and under their header; the button closes it.
                    adapter.applyErrors(errors)
                    adapter.updateReadOnly(true)
                    toastLong(errors.values.first())
                    binding.submit.setText(R.string.selling_close)
                    binding.submit.isEnabled = true
                    binding.submit.setOnClick { finish() }
                }
                is MessageResult -> {
                    submitting = false
                    binding.submit.isEnabled = true
                    toastLong(result.message)
                }
            }
        }
    }

    /** Asks the market for the fee of the items at the prices entered, and shows it with their total. */
    fun refreshState() {
        val data = sellingData ?: return
        val priced = adapter.getSyncedItems().filter { it.price > 0.0 }
        val prices = priced.map { it.price }
        val timestamp = System.nanoTime()
        feeTimestamp = timestamp
        if (priced.isEmpty()) {
            binding.bottomBar.clear()
            return
        }
        val requestItems = priced.map { SellingFeeRequest.SellingFeeRequestItem(it.price, it.info.goods.id, it.info.assetInfo.assetId, it.couponId()) }
        launch {
            val result = SellingFeeRequest(requestItems, data.isChangePrice, false).call()
            if (result is OkResult) {
                val fee = result.data.data
                lastFee = fee
                val rate = (fee.sellingFee.toDoubleOrNull() ?: 0.0) / prices.sum()
                ApplyCommissionFeeAction(this@SellingActivity, prices, rate, true, timestamp, fee).invoke()
            }
        }
    }

    /**
     * Shows the total of the [prices] and the fee, [ratio] of that total; the answer to a request
     * older than the latest ([timestamp]) is dropped.
     */
    fun loadCommission(prices: List<Double>, ratio: Double, fromCallback: Boolean, enabled: Boolean, timestamp: Long, priceLimit: Double?, enableStatus: Boolean?) {
        if (timestamp != feeTimestamp || !enabled) return
        val total = prices.sum()
        val fee = BigDecimal.valueOf(total * ratio).setScale(2, RoundingMode.HALF_UP).toPlainString()
        binding.totalPrice.text = getString(R.string.selling_total_and_fee, CurrencyFormatter.format(total), fee)
    }

    /**
     * Changes by [adjustPriceRatio] percent (a negative one lowers) each price entered in the list
     * (a stack's once), keeping the new price within [limitMin] and [limitMax], then asks for the
     * fee again.
     */
    fun applyPriceRatio(adjustPriceRatio: Double?, limitMin: Double?, limitMax: Double?) {
        val ratio = adjustPriceRatio ?: return
        adapter.items.filter { it.price > 0.0 }.forEach { item ->
            var adjusted = BigDecimal.valueOf(item.price).multiply(BigDecimal.valueOf(100.0 + ratio)).divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
            limitMin?.let { adjusted = adjusted.max(BigDecimal.valueOf(it).setScale(2, RoundingMode.HALF_UP)) }
            limitMax?.let { adjusted = adjusted.min(BigDecimal.valueOf(it).setScale(2, RoundingMode.HALF_UP)) }
            item.price = adjusted.toDouble()
        }
        adapter.notifyDataSetChanged()
        handler.removeCallbacks(delayedRefresh)
        refreshState()
    }

    /**
     * Opens the fee-discount coupon picker for an item of [goodsId] that has [selectedCouponId]
     * ([originalCouponId]: the coupon its order keeps), offering [orderCouponIds] but those of
     * other items ([otherCouponIds]); [onResult] gets the user's answer.
     */
    fun showCouponPicker(selectedCouponId: String?, orderCouponIds: List<String>, otherCouponIds: List<String>, originalCouponId: String?,
                         onResult: (CouponPicker.Result) -> Unit, draftEnabled: Boolean, ownerId: String?, goodsId: String) {
        onCouponPicked = onResult
        couponPickerLauncher.launch(MembershipRouter.buildCouponIntent(this, null, orderCouponIds, otherCouponIds, selectedCouponId ?: originalCouponId,
            originalCouponId != null, draftEnabled, ownerId, goodsId))
    }

    /** The bulk actions, in a popup below [anchor]. */
    private fun showBulkActions(anchor: View) {
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        list.adapter = ItemAdapter(this, window, listOf(BulkAction(R.string.selling_bulk_adjust_price) { showPriceAdjust() }) +
            listOfNotNull(BulkAction(R.string.selling_bulk_bargain) { showBargainSetting() }.takeIf { sellingData?.bargainEnabled == true }))
        window.showAsDropDown(anchor)
    }

    private fun showPriceAdjust() {
        val dialog = BulkPriceAdjustDialog(this)
        dialog.show(this, PriceRatioListener(this))
        dialog.show()
    }

    /** A row of the bulk actions popup: its title and what it does. */
    inner class BulkAction(val title: Int, val action: () -> Unit)

    /** Shows a [BulkAction]; a tap closes the popup ([dismiss]) and runs the action. */
    internal inner class BulkActionViewHolder(private val binding: BulkActionItemBinding, private val dismiss: DismissPopupAction) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: BulkAction) {
            binding.title.setText(item.title)
            binding.root.setOnClick {
                dismiss()
                item.action()
            }
        }
    }

    /** The item as the sell and change-price requests take it. */
    private fun toListingItem(item: SellingItem, data: SellingData, type: ListingCreationRouter.ListingType): ListingItem {
        val goodsInfo = item.info.source
        return ListingItem.create(
            ListingGoods(goodsInfo.goods, goodsInfo.goods.id, goodsInfo.sellOrder, goodsInfo.bargainChatId),
            ListingAsset(goodsInfo.asset, data.game, isSellable = true, isRentable = false),
            ListingPrice(
                priceText = item.info.priceText,
                referencePrice = "",
                reservePriceText = item.info.bargainMinPrice.takeIf { item.info.bargainEnabled != false },
                minReservePrice = null,
                game = data.game,
                steamId = goodsInfo.steamId,
                feeDiscountCouponId = item.couponId(),
            ),
            type,
        )
    }

    // What the first commit's helpers of the panel call (SellingPanelCallbacks, ShowSellBarTipRunnable,
    // ResetAndRefreshAction, the store state, bidding preview and fee tasks, ...).

    /** The panel's callbacks: the stack switch shown for identical items, the total price below the list. */
    internal val panelListener: sellingview.SellingPanelListener by lazy { SellingPanelCallbacks(this) }

    /** How the items are priced, from their goods. */
    val pricing: SellingPricing get() = SellingPricing(viewModel.items.map { it.info.goods.market })

    /** Some items are bidding goods: their listing prices come from the incomes asked for ([loadBiddingPreview]). */
    val isBiddingEnabled: Boolean get() = pricing.biddingEnabled

    /** Some items are priced by the seller: they pay the fee on their price ([loadNonBiddingFee]). */
    val isNonBiddingEnabled: Boolean get() = pricing.nonBiddingEnabled

    /** The seller's note sent with the listings: this screen offers none to pick. */
    val spinnerSellerNote: String get() = ""

    /** This screen, as the entries it opens take it. */
    val launchable: com.netease.ps.sparrow.activity.ActivityLaunchable get() = this

    fun isFinishingOrDestroyed(): Boolean = isFinishing || isDestroyed

    /** What the bidding preview is sent with: [Args.itemId] names the items' game. */
    val args: Args get() = Args(sellingData?.game ?: qe.AppSession.currentGame())

    class Args(val itemId: String)

    /** The items to sell: the sell bar's tip shows while some still lack a price ([ShowSellBarTipRunnable]). */
    val sellList = SellList()

    inner class SellList {
        fun remainingCount(): Int = adapter.getSyncedItems().count { it.priceCents() <= 0L }
    }

    /** Shows the sell bar's tip until every item has a price. */
    private fun showSellBarTip() {
        transitions.ViewTransitions.setVisibility(binding.sellBar, View.VISIBLE)
        handler.post(ShowSellBarTipRunnable(this, handler))
    }

    /** Loads the inventory again (the items sold leave it), then the total and fee of the panel; the pending reset ends with it. */
    fun launchReset(): kotlinx.coroutines.Job = launch {
        loadInventory()
        viewModel.setResetPending(false)
        refreshState()
    }

    /** The last fee the market gave for the prices: a tap on the total opens its entry, or the first item still to price. */
    var lastFee: com.netease.buff.market.network.response.SellingFeeResponse.Fee? = null

    /** The listed assets: a picked one is selected in the list ([AssetSelectListener]). */
    val assetList = AssetList()

    inner class AssetList {
        fun onAssetSelected(assetId: String) {
            val index = viewModel.items.indexOfFirst { it.info.assetInfo.assetId == assetId }
            if (index >= 0) applySelectedItem(index)
        }
    }

    /** Scrolls to the row of the item at [index] of the view model's items and shows its price once the row is visible. */
    fun applySelectedItem(index: Int) {
        val position = viewModel.getPriceIndex(index)
        layoutManager.scrollToPositionWithOffset(position, 0)
        handler.post(RefreshVisibleItemRunnable(android.os.SystemClock.elapsedRealtime() + 1000L, this, position, handler))
    }

    /** The bargain setting of all items: the first commit's bargain dialog, its result through [NoMoreBargainListener]. */
    fun showBargainSetting() {
        val dialog = BargainPriceDialog(this)
        dialog.open(this, adapter.bargainConfig.enabled, NoMoreBargainListener(this))
        dialog.show()
    }

    /** Bargains off on every item ([noMoreBargain]), or taken from [reservedPriceRatio] percent of its price. */
    fun applyNoMoreBargain(noMoreBargain: Boolean, reservedPriceRatio: Double?) {
        adapter.applyBargainToAll(noMoreBargain, reservedPriceRatio)
    }

    /** A logged-in seller whose store is offline is shown the store's offline entry as the panel opens. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (sellingData == null) return
        qe.AppSession.userId?.let { launch { showStoreState(it) } }
        binding.totalPrice.setOnClick {
            val fee = lastFee ?: return@setOnClick
            val items = adapter.getSyncedItems()
            val index = items.indexOfFirst { it.priceCents() <= 0L }.takeIf { it >= 0 }
            if (fee.entry != null || index != null) SelectFeeItemAction(fee, this, this, items, index).invoke()
        }
    }
}
