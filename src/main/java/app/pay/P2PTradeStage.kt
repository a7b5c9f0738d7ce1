package app.pay

/**
 * The step of a Steam P2P trade the user is about to take: who sends or accepts the offer, and
 * for which kind of order.
 */
enum class P2PTradeStage {
    /** The buyer sends the offer after paying. */
    BUYER_INITIATED,

    /** The buyer accepts the offer the seller sent. */
    BUYER_ACCEPT,

    /** The seller sends the offer. */
    SELLER_SEND,

    /** The seller accepts the offer the buyer sent. */
    SELLER_ACCEPT,

    /** The lessor sends the rented goods. */
    RENT_OUT_LESSOR_INITIATED,

    /** The tenant starts receiving the rented goods. */
    RENT_IN_TENANT_INITIATED,

    /** The tenant starts returning the rented goods. */
    RENT_IN_TENANT_RETURN_INITIATED,

    /** Several orders are traded in one go. */
    BATCH,
}
