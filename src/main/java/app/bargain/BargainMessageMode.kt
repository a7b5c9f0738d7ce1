package app.bargain

/**
 * Whose quick messages a bargain message sheet offers: the buyer's (sent with an offer) or the
 * seller's (sent when rejecting one, [SellerBatchOrder] when rejecting several at once). [value]
 * is the `message_type` the API knows; batch rejections share the seller's messages.
 */
enum class BargainMessageMode(val value: String) {
    Buyer("buyer"),
    Seller("seller"),
    SellerBatchOrder("seller_batch_order");

    /** The key the mode travels under in arguments and requests. */
    fun key(): String = value
}
