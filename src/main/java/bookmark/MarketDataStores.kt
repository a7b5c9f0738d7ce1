package bookmark

/**
 * The user's bookmarked market goods, beside the other kinds kept by [SummaryLiveDataHub].
 */
object MarketDataStores {

    /** How many goods the user has bookmarked, as the bookmark summary last reported. */
    val goodsBookmarks = SummaryLiveDataHub.Summary()
}
