package app.pay

import api.BaseResponse
import app.endpoints.ApiEndpoints
import app.game.GameConfig
import billorder.OrderGroupSource
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.tradeCenter.model.Trade
import com.squareup.moshi.Json
import extensions.showMessage
import kotlinx.coroutines.launch
import storerequests.DeliveryRequest
import storerequests.DeliveryResponse
import ui.dialog.FormEncoder

/**
 * The actions of the trades drawer: sending the trade offers of bill orders, accepting trade
 * offers on the server, and opening a trade offer for the user to handle on Steam.
 */
object TradeActions {

    /**
     * Runs [request] from [activity]: sends the trade offers of its bill orders (sale or rent, by
     * its page), or accepts the trade offers of its groups (as seller for a delivery, as buyer for
     * a retrieval). Its button shows the progress and its guide shows while it runs; its listener
     * hears, per group, whether it succeeded.
     */
    fun submit(activity: BuffActivity, request: PayRequest) {
        activity.launch {
            request.button?.loading()
            request.guide?.show()
            val results: List<Pair<String, ValidatedResult<*>>> = if (request.billOrderIds.isNotEmpty()) {
                val orders = (request.origin as? OrderGroupSource.BillOrders)?.orders().orEmpty()
                val game = orders.firstOrNull()?.gameId ?: GameConfig.findGameByAppId(request.appId).id
                val result = if (request.page == TradePage.TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT) {
                    RentDeliveryRequest(game, request.billOrderIds).execute()
                } else {
                    DeliveryRequest(game, request.billOrderIds).execute()
                }
                listOf(request.origin.id to result)
            } else {
                val game = GameConfig.findGameByAppId(request.appId).id
                val asSeller = request.page == TradePage.TRADE_CENTER_DELIVERY_ACCEPT
                request.groupIds.orEmpty().map { id -> id to AcceptOfferRequest(game, id, asSeller).execute() }
            }
            request.guide?.dismiss()
            for ((id, result) in results) {
                when (result) {
                    is OkResult -> {
                        (result.data as? AcceptOfferResponse)?.data?.noteText?.let { request.noteTextProvider?.applyNoteText(it) }
                        request.listener?.onSuccess(id)
                    }
                    is MessageResult -> activity.showMessage(result.message)
                    else -> {}
                }
                request.listener?.onCompleted(id)
            }
            if (results.isNotEmpty() && results.all { it.second is OkResult }) {
                request.button?.succeeded()
            } else {
                request.button?.failed()
            }
        }
    }

    /**
     * Opens the Steam trade offer of [trade] for the user to accept or send; the page is titled
     * with the trade partner's Steam name from [partnerSteamInfo] when known.
     */
    fun deliver(activity: BuffActivity, trade: Trade, partnerSteamInfo: P2PTradePartnerSteamInfoDisplay?) {
        WebActivity.launch(
            activity, url = trade.tradeUrl, title = partnerSteamInfo?.steamName ?: trade.title ?: "",
            autoLogin = true, tradeOfferId = trade.tradeOfferId
        )
    }

    private fun encodeBody(payload: Map<String, Any>): ByteArray =
        FormEncoder.converter().moshi().adapter(Map::class.java).toJson(payload).toByteArray()

    /** Sends the trade offers of the rented-out bill orders [billOrderIds] of [game]. */
    internal class RentDeliveryRequest(game: String, billOrderIds: List<String>) : ApiRequest<DeliveryResponse>(
        Method.POST, ApiEndpoints.manualPlusRentSellerSendOffer(), body = encodeBody(mapOf("game" to game, "bill_orders" to billOrderIds))
    )

    /** Accepts the trade offer of the trade [tradeId] of [game], as its seller or as its buyer. */
    internal class AcceptOfferRequest(game: String, tradeId: String, asSeller: Boolean) : ApiRequest<AcceptOfferResponse>(
        Method.POST,
        if (asSeller) ApiEndpoints.manualPlusSellerAcceptOffer() else ApiEndpoints.manualPlusBuyerAcceptOffer(),
        body = encodeBody(mapOf("game" to game, "trade_id" to tradeId))
    )

    /** The answer of [AcceptOfferRequest]: the note text to show, if any. */
    internal class AcceptOfferResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {
        class Data(@Json(name = "note_text") val noteText: NoteTextConfig? = null)

        override fun isValid(): Boolean = true
    }
}
