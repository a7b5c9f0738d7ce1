package contract

/** What a bid record row asks of its screen: give up the user's leading bid, once confirmed. */
interface BidGiveUpContract {
    fun giveUp()
}
