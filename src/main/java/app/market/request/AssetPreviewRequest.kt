/*
 * Builds the POST request that previews listing a set of assets. resolvePath picks the path and
 * buildBody writes the form body. The request's Steam id falls back to SteamAccountManager's
 * current account when none is given. The retry timeout is set in init, after the superclass is
 * built.
 */
package app.market.request

import order.OrderMode
import app.market.steam.SteamAccountManager
import app.listing.router.ListingCreationRouter
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.SellingPreviewResponse
import ui.dialog.FormEncoder

class AssetPreviewRequest(
    params: List<ListingPreviewRequestAssetInfo>? = null,
    game: String,
    orderMode: OrderMode,
    skipCheckRent: Boolean = false,
    isBrasaVia: Boolean,
    pageMode: ListingCreationRouter.ListingType,
    steamId: String?
) :
    ApiRequest<SellingPreviewResponse>(
        Method.POST,
        resolvePath(orderMode, isBrasaVia, pageMode),
        body = buildBody(params, game, isBrasaVia, skipCheckRent, pageMode, steamId),
        steamId = steamId ?: SteamAccountManager.currentAccount()?.steamId
    ) {

    companion object {
        /**
         * Puts game, fast_supply as "1" or "0", the asset list and skip_check_rent into a mutable
         * map. It then adds order_type and steamid, and returns the form-encoded bytes.
         */
        private fun buildBody(
            params: List<ListingPreviewRequestAssetInfo>?,
            game: String,
            isBrasaVia: Boolean,
            skipCheckRent: Boolean,
            pageMode: ListingCreationRouter.ListingType,
            steamId: String?,
        ) = FormEncoder.encode(
            mutableMapOf<String, Any?>(
                "game" to game,
                "fast_supply" to if (isBrasaVia) "1" else "0",
                "assets" to if (isBrasaVia) {
                    // Outside fast supply, each asset is sent as a copy; the asset info
                    // carries no fast-supply fields, so nothing else is cleared.
                    params
                } else params?.map { it.copy() },
                "skip_check_rent" to skipCheckRent,
            ).apply {
                // Sell listings and sell price changes send order_type 1, and rent ones send 2.
                // Any other type, such as fast auction, sends no order_type.
                when (pageMode) {
                    ListingCreationRouter.ListingType.LISTING_SELL, ListingCreationRouter.ListingType.CHANGE_PRICE_SELL -> {
                        this["order_type"] = "1"
                    }

                    ListingCreationRouter.ListingType.LISTING_RENT, ListingCreationRouter.ListingType.CHANGE_PRICE_RENT -> {
                        this["order_type"] = "2"
                    }

                    else -> {}
                }
                // Only an explicit steamId goes into the body. The fallback account id given to
                // the superclass is not added here.
                if (steamId != null) {
                    put("steamid", steamId)
                }
            }
        ).toByteArray()
    }

    init {
        // A 15 second base plus half a second per asset: 4 assets give 15000 + 4 * 500 = 17000 ms,
        // and a null list gives 15000 ms.
        retryPolicy = TimeoutRetryPolicy(15 * 1000 + (params?.size ?: 0) * 500)
    }

}
