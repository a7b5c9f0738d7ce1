package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.network.response.BillOrdersResponse
import ui.dialog.FormEncoder

/**
 * Supplies [assets] to the buy order [buyOrderId] of [game] at its [price]: from the backpack
 * ([manual] false, the platform delivers), or from the Steam inventory of [steamId] (the seller
 * hands the items over in trade offers). Answers the bill orders made.
 */
class BuyOrderSupplyRequest(
    game: String,
    buyOrderId: String,
    price: String,
    assets: List<AssetInfo>,
    manual: Boolean,
    steamId: String?
) : GameApiRequest<BillOrdersResponse>(
    method = Method.POST,
    url = if (manual) ApiEndpoints.buyOrderSupplyManual() else ApiEndpoints.buyOrderSupplyAuto(),
    postContent = FormEncoder.encode(
        mapOf(
            "game" to game,
            "buy_order_id" to buyOrderId,
            "price" to price,
            "steamid" to steamId,
            "assets" to assets.map { asset ->
                mapOf(
                    "appid" to asset.appId,
                    "contextid" to asset.contextId,
                    "assetid" to asset.assetId,
                    "classid" to asset.classId,
                    "instanceid" to asset.instanceId,
                    "goods_id" to asset.goodsId,
                    "coupon_id" to asset.couponId
                )
            }
        )
    ).toByteArray(),
    gameId = game,
    steamIdOverride = steamId
)
