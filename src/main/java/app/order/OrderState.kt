/*
 * Names each step of a bill order by the exact string the server puts in its progress.
 * BillOrder.isAt compares these values to that field with plain equality, so each value must match
 * the server's spelling letter for letter.
 */
package app.order

/**
 * The step a bill order is at, as the server names it in the order's `progress`.
 */
enum class OrderState(val value: String) {
    WAITING_FOR_PAYMENT("waiting_for_payment"),
    BUYER_VERIFYING("buyer_verifying"),
    SELLER_VERIFYING("seller_verifying"),
    ORDER_VERIFYING("order_verifying"),
    ORDER_SYNCHRONIZING("order_synchronizing"),
    DIVIDING("dividing"),
    WAITING_FOR_SELLER_DELIVERY("waiting_for_seller_delivery"),
    WAITING_FOR_SELLER_OFFER("waiting_for_seller_offer"),
    SELLER_SENDING_OFFER("seller_sending_offer"),
    /**
     * isSendingOffer counts this step together with SELLER_SENDING_OFFER, so both read as the
     * seller sending the offer.
     */
    SELLER_SEND_OFFER_WAITING_FOR_STEAM_GUARD("seller_send_offer_waiting_for_steam_guard"),
    OFFER_SENT("offer_sent"),
    WAITING_FOR_STEAM_CONFIRM("waiting_for_steam_confirm"),
    WAITING_FOR_SELLER_CONFIRM("waiting_for_seller_confirm"),
    WAITING_FOR_BUYER_ACCEPT("waiting_for_buyer_accept"),
    WAITING_FOR_BUYER_CONFIRM("waiting_for_buyer_confirm"),
    WAITING_FOR_BUYER_RECEIPT("waiting_for_buyer_receipt"),
    WAITING_FOR_TRADE("waiting_for_trade");
}
