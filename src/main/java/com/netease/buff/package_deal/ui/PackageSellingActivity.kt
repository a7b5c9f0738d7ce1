/*
 * Reads the router's selling data, turns it into one PackageSellingItem, and shows its items,
 * their summed market price and a price field. Submit checks the price, then sends a price change
 * or a new package listing. The button stays disabled while that request runs. On success it
 * builds the per-item result and closes the screen; on a message it enables the button again and
 * shows the message.
 */
package com.netease.buff.package_deal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
import app.sell.PackageChangePriceRequest
import app.sell.PackageSellOrderRequest
import app.sell2.InventoryItem
import app.sell2.ListingAsset
import app.sell2.ListingGoods
import app.sell2.ListingItem
import app.sell2.ListingPrice
import app.sell2.SellData
import app.sell2.SellingData
import app.selling.PackageSellingItem
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ActivityPackageSellingBinding
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import currency.formatCurrency
import extensions.setOnClick
import extensions.show
import kotlinx.coroutines.launch
import paging.PackageSellingResponseWrapper

/**
 * Sells the items of [ListingCreationRouter.sellingData] together as one package
 * ([PackageSellingItem]): lists them (a page of [PackageSellingResponseWrapper]), sums up their
 * market price, and takes one price for the whole package, then lists them (or, for a price
 * change, sets the package sell order's new price). It closes with RESULT_OK and a
 * [ListingResultInfo] of the items at their share of the price.
 */
class PackageSellingActivity : BuffActivity() {

    private lateinit var binding: ActivityPackageSellingBinding

    /**
     * This is set in onCreate before the submit button gets its click, so submit never reads it
     * unset.
     */
    private lateinit var packageItem: PackageSellingItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPackageSellingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The router sets the data before it starts this screen; without it there is nothing to sell.
        val data = ListingCreationRouter.sellingData ?: return finish()
        // The rest of the screen reads this item: its list, total market price, current price,
        // change-price flag and sell order id.
        packageItem = PackageSellingItem.fromResponse(SellData.from(data))
        // A null or blank notice leaves the notice view as the layout has it.
        data.noticeText?.takeIf { it.isNotBlank() }?.let {
            binding.notice.text = it
            binding.notice.show()
        }
        // All items go into one page (count equal to the list size, page 1 of 1), so the whole
        // package shows without paging.
        val page = PackageSellingResponseWrapper(packageItem.items, packageItem.items.size, 1, 1)
        binding.items.layoutManager = LinearLayoutManager(this)
        binding.items.adapter = ItemsAdapter(page.items)
        binding.summary.text = getString(R.string.package_selling_summary, packageItem.items.size, packageItem.totalMarketPrice.formatCurrency())
        // A price change starts from the package's current price.
        binding.price.setText(packageItem.originSellOrderPrice.orEmpty())
        binding.submit.setText(if (packageItem.changePrice) R.string.selling_submit_change_price else R.string.selling_submit)
        binding.submit.setOnClick { submit(data) }
    }

    private fun submit(data: SellingData) {
        // The trimmed text is what the request sends; the parsed number only serves the check and
        // the per-item share. For example, "12.50" is sent as typed and stored as 12.5, while
        // "abc" or "0" gives 0.0 and is refused.
        val price = binding.price.text.toString().trim()
        packageItem.price = price.toDoubleOrNull() ?: 0.0
        if (packageItem.price <= 0.0) {
            toastLong(getString(R.string.selling_price_invalid))
            return
        }
        // With no items, nothing is sent and nothing is shown. The first item's Steam id goes with
        // a new listing.
        val first = data.items.firstOrNull() ?: return
        val sellOrderId = packageItem.sellOrderId
        // Disabling the button stops a second tap from sending twice. Only a MessageResult enables
        // it again, since success closes the screen.
        binding.submit.isEnabled = false
        launch {
            // A price change also needs the sell order id. Without one, the items are listed anew
            // at this price.
            val result = if (packageItem.changePrice && sellOrderId != null) {
                PackageChangePriceRequest(data.game, sellOrderId, price).call()
            } else {
                PackageSellOrderRequest(data.items.map { toListingItem(it, data) }, data.game, price, first.goodsInfo.steamId).call()
            }
            when (result) {
                is OkResult -> {
                    val info = ListingResultInfo()
                    // Every item gets the same share, worked out from the parsed price rather than
                    // the sent text.
                    val perItem = packageItem.perItemPrice(packageItem.price)
                    packageItem.items.forEach {
                        val goods = it.inventory.goods
                        info.results.add(ListingResultInfo.ListingResultData(it.inventory.assetInfo.assetId, perItem, goods.name, goods.iconUrl))
                    }
                    // The caller gets RESULT_OK with one result per item: asset id, share of the
                    // price, name and icon.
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

    /** The item as the package request takes it. */
    private fun toListingItem(item: app.sell2.SellingItem, data: SellingData): ListingItem {
        // The price fields stay empty and the asset is marked sellable and not rentable. The
        // package's price goes in the request itself.
        val goodsInfo = item.goodsInfo
        return ListingItem.create(
            ListingGoods(goodsInfo.goods, goodsInfo.goods.id, goodsInfo.sellOrder, goodsInfo.bargainChatId),
            ListingAsset(goodsInfo.asset, data.game, isSellable = true, isRentable = false),
            ListingPrice(
                priceText = "",
                referencePrice = "",
                reservePriceText = null,
                minReservePrice = null,
                game = data.game,
                steamId = goodsInfo.steamId,
                feeDiscountCouponId = null,
            ),
            ListingCreationRouter.ListingType.LISTING_SELL,
        )
    }

    /** One row an item of the package: its icon and name. */
    private class ItemsAdapter(private val items: List<InventoryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each row is a full-width goods view made in code. Its layout params make it span the
         * list.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(GoodsItemFullWidthView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        /**
         * Only the icon and name are set; the view is reused across positions, so both are set on
         * every bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as GoodsItemFullWidthView
            val goods = items[position].inventory.goods
            view.setIcon(goods.iconUrl)
            view.setName(goods.name)
        }

        override fun getItemCount(): Int = items.size
    }
}
