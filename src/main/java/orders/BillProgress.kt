package orders

/**
 * A step a bill order's trade is at, as the order's `progress` string ([value]) names it. Only the
 * steps the app tells apart are listed.
 */
enum class BillProgress(val value: String) {
    /** The buyer is to send the trade offer (the seller asked the buyer to). */
    BUYER_TO_SEND_OFFER("buyer_to_send_offer")
}
