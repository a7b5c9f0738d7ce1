/*
 * Two kinds of order awaiting retrieval, told apart by the retrieval history rows.
 */
package auction.history.viewholder

/**
 * 待收回的订单：买到的商品（[PURCHASE]），或租出后待归还的商品（[RENT_RETURN]）
 */
enum class RetrievalsOrderType {
    PURCHASE,
    RENT_RETURN
}
