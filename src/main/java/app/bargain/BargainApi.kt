/*
 * Gathers the URLs of the market bargaining endpoints in one object, each built by passing a fixed
 * path to ApiUrlBuilder.buildUrl. The paths fall into three groups: buyer_bargain for a buyer's
 * offers and messages, bargain_chat for chat sessions and their messages, and sell_order for a
 * listing's bargaining settings and history. Every function rebuilds its URL on each call rather
 * than storing it.
 */
package app.bargain

import com.netease.buff.core.ApiUrlBuilder

/**
 * Callers go through these functions instead of writing paths, so a path that changes on the
 * server only needs editing here.
 */
object BargainApi {
    fun acceptBargainPath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/accept")
    fun cancelBargainPath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/cancel")
    fun closeChatPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/close")
    fun createChatPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/create")
    /**
     * Shares the create path with a trailing preview segment, so the two must change together.
     */
    fun createChatPreviewPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/create/preview")
    fun chatDetailPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/detail")
    fun setChatTopPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/set_top")
    fun chatReceivedPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/received")
    fun sellOrderInfoPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/sell_order/info")
    fun sendChatMessagePath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/send_message")
    fun chatSentPath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/sent")
    /**
     * Message state changes sit under buyer_bargain, while chat messages are sent and read under
     * bargain_chat.
     */
    fun changeMessageStatePath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/message/change_state")
    fun createBuyerMessagePath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/message/create")
    fun pendingBuyerMessagesPath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/message/pending")
    fun rejectBatchPath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/reject/batch")
    fun chatMessagePath() = ApiUrlBuilder.buildUrl("/api/market/bargain_chat/message")
    fun buyerMessagesPath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/messages")
    fun sellOrderBargainHistoryPath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/bargain_history")
    fun receivedBargainPath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/received_bargain")
    fun buyerBargainInfoPath() = ApiUrlBuilder.buildUrl("/api/market/buyer_bargain/info")
    /**
     * The set and unset paths below extend this path with one more segment.
     */
    fun sellerReservePricePath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/seller_reserve_price")
    fun lowestBargainPricePath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/lowest_bargain_price")
    fun updateAllowBargainPath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/allow_bargain/update")
    fun setSellerReservePricePath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/seller_reserve_price/set")
    fun unsetSellerReservePricePath() = ApiUrlBuilder.buildUrl("/api/market/sell_order/seller_reserve_price/unset")
}
