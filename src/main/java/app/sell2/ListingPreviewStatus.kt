package app.sell2

import app.listing.router.ListingCreationRouter
import com.netease.buff.market.model.sell.SellPreviewInfo

/** The listing state of one previewed item and the text that tells it. */
data class ListingPreviewStatus(val state: ListingPreviewState, val stateText: String?) {

    companion object {
        /**
         * The state the preview reports for [info]; null when it reports none or one this build
         * does not know. The state is the same on every page, so [listingPageMode] does not
         * change it.
         */
        @Suppress("UNUSED_PARAMETER")
        fun from(info: SellPreviewInfo, listingPageMode: ListingCreationRouter.ListingType): ListingPreviewStatus? {
            val state = ListingPreviewState.values().firstOrNull { it.name.equals(info.state, ignoreCase = true) }
                ?: return null
            return ListingPreviewStatus(state, info.stateText)
        }
    }
}
