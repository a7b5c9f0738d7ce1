/*
 * Groups inventory items sold together under one appid and seller, with price helpers over the
 * whole group. fromResponse builds one from SellData for the logged-in user.
 */
package app.selling

import app.game.GameConfig
import app.sell2.InventoryItem
import app.sell2.SellData
import com.netease.buff.core.PersistentConfig
import currency.formatCurrency
import util.orDefault

data class PackageSellingItem(val appid : String, val sellerUid : String, val changePrice : Boolean, val originSellOrderPrice: String? = null, val items : List<InventoryItem>, var price : Double = 0.0, val sellOrderId: String? = null){

    /**
     * The !! makes construction throw when findGameName returns null for this appid.
     */
    val formattedAppId = GameConfig.findGameName(appid)!!

    // Package sell item 是否由同一款游戏产生
    val isSingleApp = items.map { it.raw.getApp().appId }.toSet().size == 1


    /**
     * Splits the given total evenly, not the price property: 30.0 over 3 items gives 10.0. With no
     * items, Double division yields Infinity or NaN.
     */
    fun perItemPrice(price : Double) = price / items.size

    /**
     * Recomputed on each read and returned as a formatted string, while totalMarketPrice returns
     * the raw Double sum.
     */
    val totalPrice get() = items.map { it.raw.price.orDefault(0.0) }.sum().formatCurrency()

    val totalMarketPrice get() = items.map { it.raw.marketPrice.orDefault(0.0) }.sum()

    companion object {
        // Needs a logged-in user, since PersistentConfig.user!! throws otherwise; price keeps its
        // 0.0 default.
        fun fromResponse(data: SellData): PackageSellingItem {
            return PackageSellingItem(
                data.appid,
                PersistentConfig.user!!.uid,
                data.changePrice,
                data.originSellOrderPrice,
                data.items, sellOrderId = data.sellOrderId
            )
        }
    }
}
