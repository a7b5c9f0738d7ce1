package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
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
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.setOnClick
import extensions.show
import kotlinx.coroutines.launch

/**
 * The selling screen (the older listing flow): shows the items of
 * [ListingCreationRouter.sellingData] with their proposed prices, lets the user edit each price
 * and sends them as new listings or, for a price change, as the orders' new prices. It closes with
 * RESULT_OK and a [ListingResultInfo] of the items sent.
 */
class SellingActivity : BuffActivity() {

    private lateinit var binding: ActivitySellingBinding

    /** One price field per item, in the order of the items. */
    private val priceInputs = mutableListOf<EditText>()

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
        data.items.forEach { addRow(it) }
        binding.submit.setText(if (data.isChangePrice) R.string.selling_submit_change_price else R.string.selling_submit)
        binding.submit.setOnClick { submit(data) }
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
}
