package com.netease.buff.package_deal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
import app.sell.PackageChangePriceRequest
import app.sell.PackageSellOrderRequest
import app.sell2.ListingAsset
import app.sell2.ListingGoods
import app.sell2.ListingItem
import app.sell2.ListingPrice
import app.sell2.SellingData
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ActivitySellingBinding
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.setOnClick
import extensions.show
import kotlinx.coroutines.launch

/**
 * Sells the items of [ListingCreationRouter.sellingData] together as one package: shows them and
 * one price field for the whole package, then lists them (or, for a price change, sets the
 * package listing's new price). It closes with RESULT_OK and a [ListingResultInfo] of the items.
 */
class PackageSellingActivity : BuffActivity() {

    private lateinit var binding: ActivitySellingBinding

    private lateinit var priceInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The router sets the data before it starts this screen; without it there is nothing to sell.
        val data = ListingCreationRouter.sellingData ?: return finish()
        data.noticeText?.takeIf { it.isNotBlank() }?.let {
            binding.notice.text = it
            binding.notice.show()
        }
        data.items.forEach { item ->
            val goods = item.goodsInfo.goods.goods
            val goodsView = GoodsItemFullWidthView(this)
            goodsView.setIcon(goods.iconUrl)
            goodsView.setName(goods.name)
            binding.items.addView(goodsView)
        }
        priceInput = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setHint(R.string.selling_price_hint)
            // A price change starts from the package's current price.
            setText(data.items.firstOrNull()?.goodsInfo?.sellOrder?.price ?: "")
        }
        binding.items.addView(priceInput)
        binding.submit.setText(if (data.isChangePrice) R.string.selling_submit_change_price else R.string.selling_submit)
        binding.submit.setOnClick { submit(data) }
    }

    private fun submit(data: SellingData) {
        val price = priceInput.text.toString().trim()
        if ((price.toDoubleOrNull() ?: 0.0) <= 0.0) {
            toastLong(getString(R.string.selling_price_invalid))
            return
        }
        val first = data.items.firstOrNull() ?: return
        val sellOrderId = first.goodsInfo.sellOrder?.id
        binding.submit.isEnabled = false
        launch {
            val result = if (data.isChangePrice && sellOrderId != null) {
                PackageChangePriceRequest(data.game, sellOrderId, price).call()
            } else {
                PackageSellOrderRequest(data.items.map { toListingItem(it, data) }, data.game, price, first.goodsInfo.steamId).call()
            }
            when (result) {
                is OkResult -> {
                    val info = ListingResultInfo()
                    val perItem = price.toDouble() / data.items.size
                    data.items.forEach {
                        val goods = it.goodsInfo.goods.goods
                        info.results.add(ListingResultInfo.ListingResultData(it.goodsInfo.asset.assetId, perItem, goods.name, goods.iconUrl))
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

    /** The item as the package request takes it. */
    private fun toListingItem(item: app.sell2.SellingItem, data: SellingData): ListingItem {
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
}
