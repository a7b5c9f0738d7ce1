/*
 * Chooses the selling preview endpoint from the listing type, order mode and fast-supply flag.
 * resolvePath is the internal entry that AssetPreviewRequest calls.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import app.listing.router.ListingCreationRouter
import order.OrderMode

internal fun resolvePath(orderMode: OrderMode, isBrasaVia: Boolean, pageMode: ListingCreationRouter.ListingType): String {
    return resolveOrderPath(orderMode, isBrasaVia, pageMode)
}

fun resolveOrderPath(orderMode: OrderMode, isBrasaVia: Boolean, pageMode: ListingCreationRouter.ListingType): String {
    // Fast auction takes priority over both orderMode and isBrasaVia.
    if (pageMode == ListingCreationRouter.ListingType.LISTING_FAST_AUCTION) {
        return ApiEndpoints.auctionPreview()
    }
    // The when has no else, so every OrderMode must map to a path here for this to compile.
    return when (orderMode) {
        OrderMode.MANUAL -> ApiEndpoints.sellOrderPreviewManualV2()
        // isBrasaVia only matters for MANUAL_P2P.
        OrderMode.MANUAL_P2P -> if (isBrasaVia) {
            // Example: MANUAL_P2P with isBrasaVia true on a LISTING_SELL page resolves to
            // fastSupplyPreview.
            ApiEndpoints.fastSupplyPreview()
        } else {
            ApiEndpoints.sellOrderPreviewManualPlusV2()
        }

        // AUTO and PACKAGE, like MANUAL, map to a single endpoint whatever isBrasaVia is.
        OrderMode.AUTO -> ApiEndpoints.sellOrderPreviewAutoV2()
        OrderMode.PACKAGE -> ApiEndpoints.sellOrderPreviewBundleInventory()
    }
}
