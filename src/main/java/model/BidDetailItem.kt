package model

import androidx.annotation.ColorRes
import com.squareup.moshi.Json

/**
 * One row of a buyer's bid records on an auction (`/api/market/auction/buyer_bid_records`), drawn
 * on a time line: the settlement, a bid, a buy-out or the paid deposit. [isFirst] and [isLeading]
 * cut the line above and below the row; [isHighlighted] and [isNextHighlighted] colour this row's
 * node and the segment towards the next row.
 */
sealed class BidDetailItem {
    abstract val isFirst: Boolean
    abstract val isLeading: Boolean
    abstract val isHighlighted: Boolean
    abstract val isNextHighlighted: Boolean

    /** The colour of a settlement's state text, as an attribute the view resolves. */
    enum class StateColor(@ColorRes val colorAttr: Int) {
        @Json(name = "success") SUCCESS(com.netease.buff.R.color.colorHighlight),
        @Json(name = "default") DEFAULT(com.netease.buff.R.color.colorDefault)
    }

    /** How the auction was settled, at [settleTime] (seconds). */
    data class SettleInfo(
        @Json(name = "settle_time") val settleTime: Long,
        @Json(name = "status_text") val statusText: String,
        @Json(name = "price") val price: String,
        @Json(name = "state_color") val stateColor: StateColor? = null
    )

    /** A bid of [price] at [time] (seconds); [isOut] is true once another bid beat it. */
    data class BidInfo(
        @Json(name = "time") val time: Long,
        @Json(name = "price") val price: String,
        @Json(name = "is_out") val isOut: Boolean
    )

    /** A buy-out at [price] at [time] (seconds). */
    data class BuyoutInfo(
        @Json(name = "time") val time: Long,
        @Json(name = "price") val price: String
    )

    /** The deposit of [price] paid at [time] (seconds). */
    data class DepositInfo(
        @Json(name = "time") val time: Long,
        @Json(name = "price") val price: String,
        @Json(name = "status_text") val statusText: String
    )

    data class Settled(
        val info: SettleInfo,
        override val isFirst: Boolean,
        override val isLeading: Boolean,
        override val isHighlighted: Boolean,
        override val isNextHighlighted: Boolean
    ) : BidDetailItem()

    /** A bid; the leading one can be given up while [canGiveUp]. */
    data class BidRecord(
        val info: BidInfo,
        val canGiveUp: Boolean,
        override val isFirst: Boolean,
        override val isLeading: Boolean,
        override val isHighlighted: Boolean,
        override val isNextHighlighted: Boolean
    ) : BidDetailItem()

    data class BuyoutRecord(
        val info: BuyoutInfo,
        override val isFirst: Boolean,
        override val isLeading: Boolean,
        override val isHighlighted: Boolean,
        override val isNextHighlighted: Boolean
    ) : BidDetailItem()

    /** The paid deposit; it can be given up while [canGiveUp] and it leads. */
    data class DepositPaid(
        val info: DepositInfo,
        val canGiveUp: Boolean,
        override val isFirst: Boolean,
        override val isLeading: Boolean,
        override val isHighlighted: Boolean,
        override val isNextHighlighted: Boolean
    ) : BidDetailItem()
}
