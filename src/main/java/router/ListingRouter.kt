package router

import android.content.Context
import android.content.Intent
import app.listing.router.MainNavigator
import app.market.request.MarketGoodsSellOrderRequest
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.launchOnUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import order.OrderType
import origin.OriginPage
import utils.toast

/**
 * The way back to the app's market when a screen can't show what it was opened with (such as goods
 * of a game this app does not know): the main screen; and the item page of a listing.
 */
object ListingRouter {

    /**
     * What a shop's package-deal list is opened with (the "_arg" extra): [userId] carries the
     * shop's user profile as JSON, [gameId] the game.
     */
    data class Args(val userId: String, val gameId: String) : java.io.Serializable

    /** The intent of the main screen; [newTask] starts it in a task of its own. */
    fun open(context: Context, newTask: Boolean): Intent = MainNavigator.createIntent(context).apply {
        if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * Opens the item page of the listing [listingId]: the sell order of the asset [assetId], of the
     * goods [goodsId] ([goodsName]), reached from [originPage]. The order is fetched first, so the
     * page shows its price and, to its seller, the change-price and cancel actions; a listing no
     * longer on sale opens nothing and says so.
     */
    fun launch(launchable: ActivityLaunchable, listingId: String, assetId: String, goodsId: String, goodsName: String, originPage: OriginPage) {
        val context = launchable.launchableContext
        (context as? CoroutineScope ?: MainScope()).launchOnUI {
            val result = MarketGoodsSellOrderRequest(PersistentConfig.currentGame, goodsId, sellOrderIds = listOf(listingId), orderType = OrderType.SELL).fetch()
            if (result is MessageResult) {
                context.toast(result.message)
                return@launchOnUI
            }
            val order = (result as OkResult).data.items.firstOrNull { it.id == listingId }
            if (order == null) {
                context.toast(context.getString(R.string.error_code_sellorder_invalid) + ": " + goodsName)
                return@launchOnUI
            }
            val item = GoodsDetailItem.fromSellOrderForUser(order, originPage, originPage.value)
            GoodsDetailRouter.open(launchable, assetId = assetId, items = listOf(item), gameId = order.game)
        }
    }

    /** Same as [launch]: [listingKey] is the listing's id, [skinId] its asset's. */
    fun open(launchable: ActivityLaunchable, listingKey: String, skinId: String, goodsId: String, goodsName: String, originPage: OriginPage) =
        launch(launchable, listingKey, skinId, goodsId, goodsName, originPage)
}
