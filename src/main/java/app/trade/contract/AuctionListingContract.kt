package app.trade.contract

/** What the auction listing page hears back from the deposit pay flow. */
interface AuctionListingContract {
    /** The auction listing [id] was created. */
    fun onSuccess(id: String)

    /** The flow is over without a listing: the page stops its loading indicator. */
    fun dismissLoading()

    /** The flow is over without a listing: the page resets its listing button. */
    fun reset()
}
