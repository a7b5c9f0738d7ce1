package com.netease.buff.market.model.bargains

import com.netease.buff.R
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.PayInfo
import com.squareup.moshi.Json
import order.OrderMode
import java.util.concurrent.ConcurrentHashMap

/**
 * 还价：买家对一个在售订单出的价
 *
 * @property price 买家出的价
 * @property state 状态，见 [State.value]
 * @property timeoutAction 超时后的处理（如“超时自动拒绝”）
 * @property timeoutActionResult 超时处理的结果
 * @property lastActionSideId 最后一次操作方的用户 id
 * @property acceptOrRejectDuration 卖家处理的时限（秒）
 * @property payingDuration 买家付款的时限（秒）
 * @property hasCancelAction 买家可以撤回
 * @property buyerMessage 买家的留言，[sellerMessage] 卖家的留言
 * @property buyerRemark 买家的备注，[sellerRemark] 卖家的备注
 * @property originalPrice 在售订单的原价
 * @property sellOrderMode 在售订单的发货方式（见 [order.OrderMode]），打包出售为 package
 * @property assetCount 在售订单所含的饰品数，打包出售时可多于 1
 */
data class Bargain(
    @Json(name = "id") override val id: String,
    @Json(name = "created_at") val createdAtSeconds: Long,
    @Json(name = "price") val price: String,
    @Json(name = "state") var state: String,
    @Json(name = "state_text") var stateText: String,
    @Json(name = "pay_method") val payMethod: String? = null,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "sell_order_id") val sellOrderId: String,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "timeout_action") val timeoutAction: String? = null,
    @Json(name = "timeout_action_result") val timeoutActionResult: String? = null,
    @Json(name = "last_action_side_id") val lastActionSideId: String? = null,
    @Json(name = "accept_or_reject_duration") val acceptOrRejectDuration: Long? = null,
    @Json(name = "paying_duration") val payingDuration: Long? = null,
    @Json(name = "has_cancel_action") val hasCancelAction: Boolean = false,
    @Json(name = "game") val game: String = "",
    @Json(name = "buyer_message") val buyerMessage: String? = null,
    @Json(name = "seller_message") val sellerMessage: String? = null,
    @Json(name = "buyer_remark") val buyerRemark: String? = null,
    @Json(name = "seller_remark") val sellerRemark: String? = null,
    @Json(name = "original_price") val originalPrice: String? = null,
    @Json(name = "sell_order_mode") val sellOrderMode: String? = null,
    @Json(name = "asset_count") val assetCount: Int = 1
) : PayInfo by app.pay.OrderPayment(app.market.request.OrderPayKind.BARGAIN, id, payMethod), app.paging.UniqueIdProvider {
    /** 商品信息 */
    @Json(name = "__android_goods")
    var goods: Goods? = null

    /** 买家的用户信息 */
    @Json(name = "__android_buyer")
    var buyer: BasicUser? = null

    /** 卖家的用户信息 */
    @Json(name = "__android_seller")
    var seller: BasicUser? = null

    /** The buyer's own offer, shown in the bargain chat under the bargain price. */
    @Json(name = "buy_offer")
    var buyOffer: String? = null

    override val uniqueId: String get() = id

    /** The bargained sell order is a package deal: several items sold together as one order. */
    val isMelnoTec: Boolean get() = assetCount > 1

    /** The bargained item is sold as a package (its sell order's mode is the package mode). */
    val isPackageItem: Boolean get() = sellOrderMode == OrderMode.PACKAGE.value

    /** 还价的 id、在售订单、商品与物品信息都有值 */
    fun isValid(): Boolean = cw.Validator.checkString("id", id)
        && cw.Validator.checkString("sell_order_id", sellOrderId)
        && cw.Validator.checkString("goods_id", goodsId)
        && assetInfo.isValid()

    /** Milliseconds left for the buyer to pay, 0 when unknown or over. */
    fun payTimeLeft(): Long = payExpireTimers.remainingMillis(id)

    /** Milliseconds left before the bargain expires, 0 when unknown or over. */
    fun expireTimeLeft(): Long = expireTimers.remainingMillis(id)

    /**
     * Milliseconds before the buyer may withdraw the bargain: 0 once the server offers the cancel
     * action ([hasCancelAction]), else until the bargain expires.
     */
    fun cancelWaitTimeLeft(): Long = if (hasCancelAction) 0L else expireTimeLeft()

    /** The states of a bargain as the buyer sees them, with the colour of their label. */
    enum class State(val value: String, val colorResId: Int) {
        PENDING("pending", R.color.selling_state_pending),
        PAYING("paying", R.color.selling_state_pending),
        SUCCESS("success", R.color.selling_state_succeeded),
        CANCELED("canceled", R.color.selling_state_other),
        EXPIRED("expired", R.color.selling_state_other)
    }

    /** The states of a bargain as the seller sees them, with the colour of their label. */
    enum class Status(val value: String, val colorResId: Int) {
        PENDING("pending", R.color.selling_state_pending),
        PAYING("paying", R.color.selling_state_pending),
        SUCCESS("success", R.color.selling_state_succeeded),
        CANCELED("canceled", R.color.selling_state_other),
        EXPIRED("expired", R.color.selling_state_other)
    }

    /**
     * Values per bargain id, each with the time its request started, so that a duration the
     * server gave can be counted down from then.
     */
    class RequestTimedValues {
        private val values = ConcurrentHashMap<String, Pair<Long, Long>>()

        /** Keeps [value] for [id], as received by a request started at [startTimeMillis]. */
        fun put(startTimeMillis: Long, id: String, value: Long) {
            values[id] = startTimeMillis to value
        }

        /** Same as [put]. */
        fun update(startTimeMillis: Long, id: String, value: Long) = put(startTimeMillis, id, value)

        /** The value kept for [id], or null. */
        operator fun get(id: String): Long? = values[id]?.second

        /** What is left of the duration kept for [id]; 0 when none is kept or it is over. */
        fun remainingMillis(id: String): Long {
            val (start, duration) = values[id] ?: return 0L
            return (duration - (android.os.SystemClock.elapsedRealtime() - start)).coerceAtLeast(0L)
        }
    }

    companion object {
        val createdAtCache = RequestTimedValues()
        val priceCache = RequestTimedValues()
        val remainingCache = RequestTimedValues()
        private val expireTimers = RequestTimedValues()
        private val payExpireTimers = RequestTimedValues()

        /** Time left before each bargain expires. */
        fun expireTimers(): RequestTimedValues = expireTimers

        /** Time left for the buyer of each bargain to pay. */
        fun payExpireTimers(): RequestTimedValues = payExpireTimers
    }
}
