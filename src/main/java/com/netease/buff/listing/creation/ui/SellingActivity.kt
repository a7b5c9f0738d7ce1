package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.like.CurrencyFormatter
import app.listing.router.ListingCreationRouter
import app.market.request.SellingFeeRequest
import app.sell.ChangeListingPricesRequest
import app.sell.CreateSellOrderRequest
import app.sell2.ListingAsset
import app.sell2.ListingGoods
import app.sell2.ListingItem
import app.sell2.ListingPrice
import app.sell2.SellingData
import app.sell2.SellingItem
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ActivitySellingBinding
import com.netease.buff.databinding.BulkActionItemBinding
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.setOnClick
import extensions.show
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.RoundingMode
import pricing.SellingPricing

/**
 * The selling screen (the older listing flow): shows the items of
 * [ListingCreationRouter.sellingData] with their proposed prices, lets the user edit each price
 * and sends them as new listings or, for a price change, as the orders' new prices. It closes with
 * RESULT_OK and a [ListingResultInfo] of the items sent. The total of the prices and the fee the
 * market asks for them show below the items; the bulk actions change all prices at once.
 */
class SellingActivity : BuffActivity() {

    lateinit var binding: ActivitySellingBinding

    /** One price field per item, in the order of the items. */
    private val priceInputs = mutableListOf<EditText>()

    private val handler = Handler(Looper.getMainLooper())

    /** Asks for the fee again once the prices have stayed unchanged for a moment. */
    private val delayedRefresh = Runnable { RefreshStateAction(this).invoke() }

    /** When the latest fee request was sent; an answer to an older one is not shown. */
    private var feeTimestamp = 0L

    private var sellingData: SellingData? = null

    /** The panel's items (see [SellingViewModel]). */
    lateinit var viewModel: SellingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The router sets the data before it starts this screen; without it there is nothing to sell.
        val data = ListingCreationRouter.sellingData ?: return finish()
        sellingData = data
        viewModel = SellingViewModel(data.items.mapIndexed { index, item -> sellingmodel.SellingItem.from(item, index, data.isChangePrice) }) { it }
        data.noticeText?.takeIf { it.isNotBlank() }?.let {
            binding.notice.text = it
            binding.notice.show()
        }
        data.items.forEach { addRow(it) }
        binding.submit.setText(if (data.isChangePrice) R.string.selling_submit_change_price else R.string.selling_submit)
        binding.submit.setOnClick { submit(data) }
        binding.bulkActions.setOnClick { showBulkActions(binding.bulkActions) }
        refreshState()
    }

    override fun onDestroy() {
        handler.removeCallbacks(delayedRefresh)
        super.onDestroy()
    }

    private fun addRow(item: SellingItem) {
        val goods = item.goodsInfo.goods.goods
        val goodsView = GoodsItemFullWidthView(this)
        goodsView.setIcon(goods.iconUrl)
        goodsView.setName(goods.name)
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setHint(R.string.selling_price_hint)
            setText(item.price ?: "")
            doAfterTextChanged {
                handler.removeCallbacks(delayedRefresh)
                handler.postDelayed(delayedRefresh, 300L)
            }
        }
        binding.items.addView(goodsView)
        binding.items.addView(input)
        priceInputs.add(input)
    }

    private fun submit(data: SellingData) {
        data.items.forEachIndexed { index, item -> item.price = priceInputs[index].text.toString().trim() }
        // Every item needs a price above zero.
        if (data.items.any { (it.price?.toDoubleOrNull() ?: 0.0) <= 0.0 }) {
            toastLong(getString(R.string.selling_price_invalid))
            return
        }
        val type = if (data.isChangePrice) ListingCreationRouter.ListingType.CHANGE_PRICE_SELL else ListingCreationRouter.ListingType.LISTING_SELL
        val listings = data.items.map { toListingItem(it, data, type) }
        val steamId = data.items.firstOrNull()?.goodsInfo?.steamId
        binding.submit.isEnabled = false
        launch {
            val result = if (data.isChangePrice) {
                ChangeListingPricesRequest(listings, data.game).call()
            } else {
                CreateSellOrderRequest(listings, data.game, steamId, data.mode).call()
            }
            when (result) {
                is OkResult -> {
                    val info = ListingResultInfo()
                    data.items.forEach {
                        val goods = it.goodsInfo.goods.goods
                        info.results.add(ListingResultInfo.ListingResultData(
                            it.goodsInfo.asset.assetId, it.price?.toDoubleOrNull() ?: 0.0, goods.name, goods.iconUrl,
                        ))
                    }
                    setResult(Activity.RESULT_OK, Intent().also { intent -> ListingCreationRouter.putResult(intent, info) })
                    finish()
                }
                is MessageResult -> {
                    binding.submit.isEnabled = true
                    toastLong(result.message)
                }
            }
        }
    }

    /** Asks the market for the fee of the items at the prices entered, and shows it with their total. */
    fun refreshState() {
        val data = sellingData ?: return
        val priced = data.items.zip(priceInputs).mapNotNull { (item, input) ->
            input.text.toString().trim().toDoubleOrNull()?.takeIf { it > 0.0 }?.let { item to it }
        }
        val prices = priced.map { it.second }
        val timestamp = System.nanoTime()
        feeTimestamp = timestamp
        if (priced.isEmpty()) {
            binding.totalPrice.text = null
            return
        }
        val requestItems = priced.map { (item, price) ->
            SellingFeeRequest.SellingFeeRequestItem(price, item.goodsInfo.goods.id, item.goodsInfo.asset.assetId, item.couponId)
        }
        launch {
            val result = SellingFeeRequest(requestItems, data.isChangePrice, false).call()
            if (result is OkResult) {
                val fee = result.data.data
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
     * Changes by [adjustPriceRatio] percent (a negative one lowers) each price entered, keeping
     * the new price within [limitMin] and [limitMax], then asks for the fee again.
     */
    fun applyPriceRatio(adjustPriceRatio: Double?, limitMin: Double?, limitMax: Double?) {
        val ratio = adjustPriceRatio ?: return
        priceInputs.forEach { input ->
            val price = input.text.toString().trim().toBigDecimalOrNull() ?: return@forEach
            var adjusted = price.multiply(BigDecimal.valueOf(100.0 + ratio)).divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
            limitMin?.let { adjusted = adjusted.max(BigDecimal.valueOf(it).setScale(2, RoundingMode.HALF_UP)) }
            limitMax?.let { adjusted = adjusted.min(BigDecimal.valueOf(it).setScale(2, RoundingMode.HALF_UP)) }
            input.setText(adjusted.toPlainString())
        }
        handler.removeCallbacks(delayedRefresh)
        refreshState()
    }

    /** The bulk actions, in a popup below [anchor]. */
    private fun showBulkActions(anchor: View) {
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        list.adapter = ItemAdapter(this, window, listOf(BulkAction(R.string.selling_bulk_adjust_price) { showPriceAdjust() }))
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
        val goodsInfo = item.goodsInfo
        return ListingItem.create(
            ListingGoods(goodsInfo.goods, goodsInfo.goods.id, goodsInfo.sellOrder, goodsInfo.bargainChatId),
            ListingAsset(goodsInfo.asset, data.game, isSellable = true, isRentable = false),
            ListingPrice(
                priceText = item.price ?: "",
                referencePrice = "",
                reservePriceText = null,
                minReservePrice = null,
                game = data.game,
                steamId = goodsInfo.steamId,
                feeDiscountCouponId = item.couponId,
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

    /** The goods' id, as the bidding preview and the fee tasks name it. */
    val sellingmodel.SellingItemGoods.goodsId: String get() = id

    /** The items to sell: the sell bar's tip shows while some still lack a price ([ShowSellBarTipRunnable]). */
    val sellList = SellList()

    inner class SellList {
        fun remainingCount(): Int = viewModel.items.count { it.price <= 0.0 }
    }

    /** Loads the inventory again (the items sold leave it), then the total and fee of the panel; the pending reset ends with it. */
    fun launchReset(): kotlinx.coroutines.Job = launch {
        loadInventory()
        viewModel.setResetPending(false)
        refreshState()
    }

    /** A logged-in seller whose store is offline is shown the store's offline entry as the panel opens. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (sellingData == null) return
        qe.AppSession.userId?.let { launch { showStoreState(it) } }
    }
}
