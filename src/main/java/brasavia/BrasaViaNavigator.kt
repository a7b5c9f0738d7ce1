package brasavia

import android.content.Intent
import app.listing.router.ListingCreationRouter
import app.market.request.AssetPreviewRequest
import app.market.steam.SteamAccountManager
import app.sell2.InventoryItem
import app.sell2.SellAsset
import app.sell2.SellGoodsInfo
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.withIO
import launcher.ActivityLauncher.ActivityArgs
import order.OrderMode
import origin.OriginPage
import appcontext.AppContextHolder
import sell.SellArgs
import util.showToast

/**
 * The fast-supply flow: [confirm] previews the assets picked on the fast-supply inventory page
 * and opens the confirm page with them; [submit] sends the confirmed supply.
 */
object BrasaViaNavigator {

    private const val CONFIRM_SCREEN = "com.netease.buff.fast_supply.ui.BrasaViaConfirmActivity"

    /** The arguments of the confirm page being opened, taken by its activity. */
    private var pendingArgs: Pair<SellArgs, ActivityArgs>? = null

    /** Takes the arguments [confirm] left for the confirm page (null when there are none). */
    fun takeArguments(): Pair<SellArgs, ActivityArgs>? = pendingArgs.also { pendingArgs = null }

    /**
     * Previews [assets] of the Steam account [steamId] in [game] as fast supply
     * (`fast_supply/preview`) and opens the confirm page with the items found. [onFailure] gets
     * the message when the preview fails; [onFinally] runs once the page is opened.
     */
    suspend fun confirm(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        game: String,
        steamId: String,
        assets: List<ListingPreviewRequestAssetInfo>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
    ) {
        val mode = OrderMode.MANUAL_P2P
        // A page without its own account lists the current one's inventory.
        val steamId = steamId.ifEmpty { SteamAccountManager.currentAccount()?.steamId.orEmpty() }
        val data = when (val result = withIO {
            AssetPreviewRequest(assets, game, mode, isBrasaVia = true, pageMode = ListingCreationRouter.ListingType.LISTING_SELL, steamId = steamId).call()
        }) {
            is OkResult -> result.data.data
            is MessageResult -> {
                onFailure(result.message)
                return
            }
        }
        val items = data.sellingItems.mapNotNull { info ->
            val goods = info.goods ?: return@mapNotNull null
            val asset = info.assetInfo ?: return@mapNotNull null
            InventoryItem(SellAsset(SellGoodsInfo(goods.id, goods.goods), asset, info.sellOrder)).apply {
                // The preview's price is the highest buy price the item goes for.
                price = (info.price ?: info.buyMaxPrice)?.toDoubleOrNull() ?: 0.0
                isLocked = !info.isSellable
            }
        }
        pendingArgs = SellArgs(game, steamId, items, mode, OriginPage.INVENTORY) to ActivityArgs()
        val intent = Intent().setClassName(launchable.launchableContext, CONFIRM_SCREEN)
        launchable.startLaunchableActivity(intent, requestCode)
        onFinally()
    }

    /**
     * Supplies [assets] (sorted as the server sorted them under [uid]) of the Steam account
     * [sourceId] in [gameId]; [onSuccess] runs once the server took the supply, a failure shows
     * its message.
     */
    suspend fun submit(
        assets: List<InventoryItem>,
        sourceId: String,
        gameId: String,
        uid: String,
        mode: OrderMode,
        activityId: String,
        onSuccess: () -> Unit,
    ) {
        val request = FastSupplyCreateRequest(gameId, sourceId, uid, assets.map { it.asset.info.assetId }, mode.value, activityId)
        when (val result = withIO { request.call() }) {
            is OkResult -> {
                BrasaViaEvents.notifyChanged(uid)
                onSuccess()
            }
            is MessageResult -> AppContextHolder.get().showToast(result.message)
        }
    }
}
