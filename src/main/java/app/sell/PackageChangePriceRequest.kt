package app.sell

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.package_deal.response.PackageChangeOrderPricesResponse
import ui.dialog.FormEncoder

/** Changes the price of the package listing [sellOrderId] of [game] to [price]. */
class PackageChangePriceRequest(game: String, sellOrderId: String, price: String) : ApiRequest<PackageChangeOrderPricesResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.bundleInventoryChange(),
    data = FormEncoder.encode(
        mapOf(
            "game" to game,
            "sell_orders" to listOf(mapOf("sell_order_id" to sellOrderId, "price" to price)),
        )
    ).toByteArray()
)
