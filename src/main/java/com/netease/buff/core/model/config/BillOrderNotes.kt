/*
 * Turns a bill order into an HTML note string in two lookups: it builds a key from the order's
 * side, trade mode and order kind, finds a Config under that key in configs, and lets that Config
 * choose a text id from the order's progress. The text for that id is then taken from pool. Both
 * maps carry built-in defaults that the generated Moshi adapter uses only when the JSON omits the
 * field. The purchase, sale, rent-in and rent-out methods only set the side flag, and a miss at
 * any step gives null.
 */
package com.netease.buff.core.model.config

import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import orders.BillProgress
import order.OrderMode
import orders.OrderType

/**
 * Every default key uses the MANUAL_P2P mode value. Only "B <MANUAL_P2P> N" has a progress rule:
 * its Config gives "B4" when progress equals BUYER_TO_SEND_OFFER and "B3" otherwise.
 */
@JsonClass(generateAdapter = true)
data class BillOrderNotes(
    @Json(name = "configs") val configs: Map<String, Config> = mapOf(
        "S ${OrderMode.MANUAL_P2P.value} N" to Config("S1"),
        "S ${OrderMode.MANUAL_P2P.value} A" to Config("SA1"),
        "S ${OrderMode.MANUAL_P2P.value} BS" to Config("S2"),
        "B ${OrderMode.MANUAL_P2P.value} P" to Config("B1"),
        "B ${OrderMode.MANUAL_P2P.value} B" to Config("B2"),
        "B ${OrderMode.MANUAL_P2P.value} N" to Config(
            "B3",
            progresses = listOf(
                ProgressConfig(
                    listOf(BillProgress.BUYER_TO_SEND_OFFER.value),
                    "B4"
                )
            )
        ),
        "B ${OrderMode.MANUAL_P2P.value} A" to Config("BA1"),
        "B ${OrderMode.MANUAL_P2P.value} BS" to Config("B5")
    ),
    @Json(name = "pool") val pool: Map<String, String> = mapOf(
        "S1" to """
                    1. 报价不可在Steam直接处理，务必<font color="#ffa000"><b>从BUFF点击处理</b></font>。<br>
                    2. 在<font color="#ffa000"><b>Steam令牌确认</b></font>时，请仔细<font color="#ffa000"><b>核对</b></font>买家账号信息。
                    """,
        "S2" to """
                    1. 本订单买家选择让卖家发报价，卖家需在<font color="#ffa000"><b>12小时内</b></font>发起报价并确认令牌，发货后买家有24小时收货时间。<br>
                    2. 若买家未收货，将扣 2% 购买金额给卖家作为补偿。
                    """,
        "B1" to """
                    1. 卖家须在<font color="#ffa000"><b>30分钟内</b></font>发起报价，超时系统会自动取消订单并退款。<br>
                    2. 卖家发送报价后，你<font color="#ffa000"><b>需在24小时内</b></font>接受报价，否则将<font color="#ffa000"><b>扣除2%的求购款</b></font>补偿给卖家。
                    """,
        "B2" to """
                    <b>还价购买订单规则</b><br>
                    <small><small><br></small></small>
                    1. 卖家须在12小时内发起报价，超时订单将取消并退款<br>
                    2. 需在<font color="#ffa000"><b>24小时内</b></font>接受卖家的报价，否则<font color="#ffa000"><b>扣除 2% 的还价金额补偿给卖家</b></font>。
                    """,
        "B3" to """
                    1. 卖家须<font color="#ffa000"><b>12小时</b></font>内发货，超时系统将取消订单并退款。<br>
                    2. 如需取消订单，请在付款30分钟后在Steam取消报价，否则将被视为<font color="#ffa000"><b>恶意购买</b></font>，会受到一定的<font color="#ffa000"><b>惩罚</b></font>。<br>
                    3. 无需再确认收货，<font color="#ffa000"><b>切勿接受卖家修改后的Steam交易报价 / 自行在 Steam App 处理报价</b></font>。
                    """,
        "B4" to "请在5分钟内发起报价，否则订单会自动失效退款。多次未发送报价购买功能将被暂时冻结。",
        "B5" to """
                    1. 卖家须在12小时内发起报价，超时系统会自动取消订单并退款。<br>
                    2. 卖家发送报价后，你需在24小时内接受报价，否则<font color="#ffa000"><b>将扣除 2% 的购买金额补偿给卖家</b></font>。
                    """,
        "SA1" to """
                    1. 买家竞价成功后，需在<font color="#ffa000"><b>12小时</b></font>内付款并发报价或请卖家发报价，若请卖家发报价需在卖家发货后24小时内收货。<br>
                    2. 买家一口价购买后，需在<font color="#ffa000"><b>5分钟</b></font>内发报价或请卖家发报价，若请卖家发报价需在卖家发货后24小时内收货。<br>
                    3. 当买家付款发起报价后，卖家需在<font color="#ffa000"><b>12小时</b></font>内发货。<br>
                    4. 当交易其中一方违约时，平台会扣除该订单全部保证金（一口价从订单金额扣除等额保证金），<font color="#ffa000"><b>70%</b></font>补偿给另一方，<font color="#ffa000"><b>30%</b></font>作为平台服务费。<br>
                    5. 如交易双方没有违约，保证金会在交易结束时退回。
                    """,
        "BA1" to """
                    1. 买家竞价成功后，需在<font color="#ffa000"><b>12小时</b></font>内付款并发报价或请卖家发报价，若请卖家发报价需在卖家发货后24小时内收货。<br>
                    2. 买家一口价购买后，需在<font color="#ffa000"><b>5分钟</b></font>内发报价或请卖家发报价，若请卖家发报价需在卖家发货后24小时内收货。<br>
                    3. 当买家付款发起报价后，卖家需在<font color="#ffa000"><b>12小时</b></font>内发货。<br>
                    4. 当交易其中一方违约时，平台会扣除该订单全部保证金（一口价从订单金额扣除等额保证金），<font color="#ffa000"><b>70%</b></font>补偿给另一方，<font color="#ffa000"><b>30%</b></font>作为平台服务费。<br>
                    5. 如交易双方没有违约，保证金会在交易结束时退回。
                    """
    )
) {

    // Purchase side, so the key starts with "B".
    fun purchaseNote(billOrder: BillOrder): String? {
        return buildNote(true, billOrder)
    }

    // Sale side, so the key starts with "S".
    fun saleNote(billOrder: BillOrder): String? {
        return buildNote(false, billOrder)
    }

    // Example: a purchase of a SELL_ORDER in PACKAGE mode, with neither flag set, builds "B
    // <MANUAL_P2P> N", which resolves through Config("B3", …) to pool text B3, or to B4 at the
    // buyer-to-send-offer progress.
    fun buildNote(isPurchaseOrder: Boolean, billOrder: BillOrder): String? {
        // Lookup key: "<B|S> <mode> <order kind>"
        val part1 = "${if (isPurchaseOrder) "B" else "S"} "
        // PACKAGE orders fold onto the MANUAL_P2P keys so they share those notes. A null mode
        // becomes an empty string, giving a key with two adjacent spaces that matches no default
        // key.
        val part2 = if (billOrder.mode == OrderMode.PACKAGE.value) OrderMode.MANUAL_P2P.value else (billOrder.mode ?: "")
        // Any type other than sell, buy or auction gets "U", which no default key uses, so such
        // orders get null unless the JSON config adds "U" keys.
        val part3 = when {
            billOrder.type == OrderType.SELL_ORDER.value -> {
                when {
                    // Bargain is tested first, so an order that is both a bargain and seller-asked
                    // gets "B", not "BS".
                    billOrder.isBargain == true -> {
                        "B"
                    }
                    billOrder.sellerAskedToSendOffer == true -> {
                        "BS"
                    }
                    else -> {
                        "N"
                    }
                }
            }
            billOrder.type == OrderType.BUY_ORDER.value -> {
                "P"
            }

            billOrder.type == OrderType.AUCTION_ORDER.value -> {
                "A"
            }

            else -> {
                "U"
            }
        }
        val orderKey = "$part1$part2 $part3"
        // Returns null when no Config exists for the key or the Config yields no id. Past this
        // point, an id missing from pool also gives null.
        val configKey = configs[orderKey]?.getIdForProgress(billOrder.progress) ?: return null
        return pool[configKey]
    }

    // Rent-out uses the "S" prefix and rent-in uses "B", so both read the same configs and pool
    // entries as sales and purchases.
    fun rentOutNote(billOrder: BillOrder): String? {
        return buildRentNote(false, billOrder)
    }

    fun rentInNote(billOrder: BillOrder): String? {
        return buildRentNote(true, billOrder)
    }

    // Builds the same key as buildNote except that it has no auction branch. Auction orders
    // therefore fall to "U" here, while buildNote gives them "A".
    fun buildRentNote(isRentIn: Boolean, billOrder: BillOrder): String? {
        val part1 = "${if (isRentIn) "B" else "S"} "
        val part2 = if (billOrder.mode == OrderMode.PACKAGE.value) OrderMode.MANUAL_P2P.value else (billOrder.mode ?: "")
        val part3 = when {
            billOrder.type == OrderType.SELL_ORDER.value -> {
                when {
                    billOrder.isBargain == true -> {
                        "B"
                    }
                    billOrder.sellerAskedToSendOffer == true -> {
                        "BS"
                    }
                    else -> {
                        "N"
                    }
                }
            }
            billOrder.type == OrderType.BUY_ORDER.value -> {
                "P"
            }
            else -> {
                "U"
            }
        }
        val orderKey = "$part1$part2 $part3"
        val configKey = configs[orderKey]?.getIdForProgress(billOrder.progress) ?: return null
        return pool[configKey]
    }

    companion object

    // Per-key rule: an optional default text id plus optional progress-specific overrides, matched
    // in list order.
    @JsonClass(generateAdapter = true)
    data class Config(
        @Json(name = "default_id") val defaultId: String? = null,
        @Json(name = "by_progress") val progresses: List<ProgressConfig>? = null
    ) {

        /**
         * Example: with progress BUYER_TO_SEND_OFFER on the default "B … N" config, the single
         * ProgressConfig matches and "B4" is returned. Any other progress skips the loop and
         * returns "B3".
         */
        fun getIdForProgress(progress: String?): String? {
            // A null progress never consults the overrides.
            if (progress == null) return defaultId
            progresses?.forEach {
                if (it.progresses.contains(progress)) {
                    // The first matching entry wins, even when its textId is null. In that case
                    // the result is null, and defaultId is not used.
                    return it.textId
                }
            }
            // Also reached when progresses is null or empty.
            return defaultId
        }

    }

    // Lists the progress values that select textId. A progress may appear in several entries, but
    // only the earliest one is ever used.
    @JsonClass(generateAdapter = true)
    data class ProgressConfig(
        @Json(name = "progresses") val progresses: List<String>,
        @Json(name = "id") val textId: String?
    )

}
