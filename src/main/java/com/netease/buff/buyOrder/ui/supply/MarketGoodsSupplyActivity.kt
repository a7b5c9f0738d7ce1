package com.netease.buff.buyOrder.ui.supply

import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.buyOrder.network.response.MarketBuyOrderSupplyPreviewResponse
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.MarketGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import order.OrderMode
import ui.dialog.FormEncoder

/**
 * Supplying items to one buy order: the items of the backpack (automatic delivery) or of a Steam
 * inventory (manual, or P2P when the preview says so) that match it, as a [MarketGoodsSupplyFragment].
 */
class MarketGoodsSupplyActivity : BaseListActivity() {

    companion object {
        private const val EXTRA_GOODS = "g"
        private const val EXTRA_BUY_ORDER = "b"
        private const val EXTRA_DATA = "d"
        private const val EXTRA_INVENTORY_MODE = "i"
        private const val EXTRA_STEAM_ID = "s"

        /**
         * Opens the supply page of [buyOrder] on [goods] with the preview [data] already loaded:
         * from the inventory of [initInventorySteamId] when [isInventoryMode], else from the backpack.
         */
        fun launch(
            launchable: ActivityLaunchable, goods: MarketGoods, buyOrder: BuyOrder,
            data: MarketBuyOrderSupplyPreviewResponse.Data, isInventoryMode: Boolean, initInventorySteamId: String?
        ) {
            val moshi = FormEncoder.json.moshi
            val intent = Intent(launchable.launchableContext, MarketGoodsSupplyActivity::class.java)
                .putExtra(EXTRA_GOODS, moshi.adapter(MarketGoods::class.java).toJson(goods))
                .putExtra(EXTRA_BUY_ORDER, moshi.adapter(BuyOrder::class.java).toJson(buyOrder))
                .putExtra(EXTRA_DATA, moshi.adapter(MarketBuyOrderSupplyPreviewResponse.Data::class.java).toJson(data))
                .putExtra(EXTRA_INVENTORY_MODE, isInventoryMode)
                .putExtra(EXTRA_STEAM_ID, initInventorySteamId)
            launchable.startLaunchableActivity(intent, null)
        }
    }

    override fun createFragment(): Fragment {
        val moshi = FormEncoder.json.moshi
        val goods = moshi.adapter(MarketGoods::class.java).fromJson(intent.getStringExtra(EXTRA_GOODS)!!)!!
        val buyOrder = moshi.adapter(BuyOrder::class.java).fromJson(intent.getStringExtra(EXTRA_BUY_ORDER)!!)!!
        val data = moshi.adapter(MarketBuyOrderSupplyPreviewResponse.Data::class.java).fromJson(intent.getStringExtra(EXTRA_DATA)!!)!!
        // The page closes at once when opened in another manual mode than the preview's.
        val orderMode = when {
            !intent.getBooleanExtra(EXTRA_INVENTORY_MODE, false) -> OrderMode.AUTO
            data.manualP2P -> OrderMode.MANUAL_P2P
            else -> OrderMode.MANUAL
        }
        return MarketGoodsSupplyFragment.newInstance(buyOrder, goods, orderMode, data, intent.getStringExtra(EXTRA_STEAM_ID))
    }
}
