/*
 * Stand-in for the app's API server: putting items of the signed-in user's Steam inventory up for
 * auction. The preview (`/api/market/auction/preview`) gives each asset its auction terms (price
 * bounds from the goods' lowest price on sale, the fee rate, the closing-time range); an item whose
 * goods have no price gets none. `/api/market/batch/fee/v2` tells the listing fee; the pre-check
 * (`/api/market/auction/create/preview`) checks the prices, closing time and deposit (the fee rate
 * on the buyout price, within the preview's bounds) and offers the wallet balance to pay the
 * deposit; `/api/market/auction/create` pays it from the balance and puts the auction on, into the
 * auction list of AuctionZoneRoutes (`state.auctionZone.auctions`) that the zone and the shelf read.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object AuctionListingRoutes {

    /** The shortest time from now to the closing time, in seconds. */
    const val MIN_CLOSING_SECONDS = 1800L

    /** The closing-time picker's range, in hours from now. */
    const val MIN_HOURS = 1
    const val MAX_HOURS = 72

    /** The smallest deposit. */
    val MIN_DEPOSIT = BigDecimal("0.01")

    /** The auction terms of goods priced at [price]: the bounds of the prices and of the deposit. */
    private class Terms(val price: BigDecimal, val feeRate: BigDecimal) {
        val maxDeposit: BigDecimal = deposit(price)

        /** The deposit for [buyout]: the fee on it, within [MIN_DEPOSIT]..[maxDeposit]; the smallest without one. */
        fun depositFor(buyout: BigDecimal?): BigDecimal =
            if (buyout == null || buyout.signum() <= 0) MIN_DEPOSIT else deposit(buyout).max(MIN_DEPOSIT).min(maxDeposit)

        private fun deposit(amount: BigDecimal) = amount.multiply(feeRate).setScale(2, RoundingMode.HALF_UP)
    }

    /** The terms of [goods]: priced at its lowest sell order on sale, else its Steam price; null when it has neither. */
    private fun terms(state: ServerState, goods: ServerState.Goods): Terms? {
        val price = state.marketPrice(goods.id) ?: BigDecimal(goods.steamPrice)
        return if (price.signum() > 0) Terms(price.setScale(2, RoundingMode.HALF_UP), state.feeRate) else null
    }

    /** The user's asset [assetId], when it is neither on sale nor up for auction. */
    private fun listable(state: ServerState, user: ServerState.User, assetId: String?): ServerState.SteamAsset? {
        val item = state.steamInventory[assetId]?.takeIf { it.ownerId == user.id } ?: return null
        val onSale = state.sellOrders.values.any { it.state == ServerState.STATE_ON_SALE && it.assetId == item.assetId }
        return item.takeIf { !onSale && state.auctionZone.auctions.values.none { it.order.assetId == item.assetId && it.order.state == ServerState.STATE_ON_SALE } }
    }

    private fun amount(value: String?): BigDecimal? = value?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    /** Why an auction of [assetId] at these terms can't go on, or null when it can. */
    private fun refusal(state: ServerState, user: ServerState.User, assetId: String?, starting: BigDecimal?, buyout: BigDecimal?,
                        deposit: BigDecimal?, endTime: Long?): Answer? {
        val item = listable(state, user, assetId) ?: return Answers.error("Asset Not Found", "Asset Not Found")
        val terms = terms(state, state.goods.getValue(item.goodsId)) ?: return Answers.invalidArgument("This item can't be auctioned")
        val now = nowSeconds()
        return when {
            starting == null || starting < BigDecimal("0.01") || starting > terms.price ->
                Answers.invalidArgument("The starting price must be from 0.01 to ${terms.price.toPlainString()}")
            buyout != null && (buyout < starting || buyout > terms.price) ->
                Answers.invalidArgument("The buyout price must be from ${starting.toPlainString()} to ${terms.price.toPlainString()}")
            endTime == null || endTime < now + MIN_CLOSING_SECONDS || endTime > now + MAX_HOURS * 3600L + 60 ->
                Answers.invalidArgument("Invalid closing time")
            deposit == null || deposit.compareTo(terms.depositFor(buyout)) != 0 ->
                Answers.invalidArgument("The deposit should be ${terms.depositFor(buyout).toPlainString()}")
            else -> null
        }
    }

    fun installAuctionListing(table: RouteTable) {
        table.post("/api/market/auction/preview", signedIn { call, state, user ->
            val assets = (call.json["assets"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty()
            val items = assets.mapNotNull { listable(state, user, it["assetid"]?.toString()) }
            if (items.isEmpty()) return@signedIn Answers.invalidArgument("No item can be listed")
            val now = nowSeconds()
            Answers.ok(linkedMapOf(
                "add_desc_allowed" to false,
                "items" to items.map { item ->
                    val goods = state.goods.getValue(item.goodsId)
                    val terms = terms(state, goods)
                    linkedMapOf(
                        "asset_info" to linkedMapOf("assetid" to item.assetId, "appid" to state.game(goods.game)?.appId,
                            "contextid" to "2", "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0"),
                        "asset_detail" to linkedMapOf("assetid" to item.assetId, "goods_id" to goods.id),
                        "group_key" to goods.id,
                        "price" to terms?.price?.toPlainString(),
                        "is_sellable" to true,
                        "state_text" to if (terms == null) "No price to auction at" else null,
                        "auction_preview_info" to terms?.let {
                            linkedMapOf(
                                "closing_time" to MIN_CLOSING_SECONDS,
                                "server_time" to now,
                                "min_sell_price" to 0.01, "max_sell_price" to it.price.toDouble(),
                                "min_bid" to 0.01, "min_price" to it.price.toDouble(),
                                "fee_rate" to it.feeRate.toDouble(), "steam_price" to MIN_DEPOSIT.toDouble(), "max_price" to it.maxDeposit.toDouble(),
                                "bid_count" to MIN_HOURS, "max_bid_count" to MAX_HOURS,
                            )
                        },
                    )
                },
                "goods_infos" to items.map { state.goods.getValue(it.goodsId) }.distinct()
                    .associate { it.id to Shapes.marketGoods(state, it, user.id) },
            ))
        })

        // The fee of a batch: on the prices when given, else (an auction) the rate on the final price.
        table.get("/api/market/batch/fee/v2", signedIn { call, state, _ ->
            val prices = call.param("prices").orEmpty().split(',').mapNotNull { it.trim().toBigDecimalOrNull() }
            val text = if (prices.isNotEmpty()) {
                "Fee ${prices.fold(BigDecimal.ZERO) { sum, price -> sum + BigDecimal(state.fee(price.toPlainString())) }.setScale(2).toPlainString()}"
            } else {
                "Fee ${state.feeRate.movePointRight(2).stripTrailingZeros().toPlainString()}% of the final price"
            }
            Answers.ok(linkedMapOf("fee_summary" to linkedMapOf("text" to text)))
        })

        table.get("/api/market/auction/create/preview", signedIn { call, state, user ->
            val buyout = amount(call.param("buy_out_price"))
            val deposit = amount(call.param("deposit_price"))
            refusal(state, user, call.param("assetid"), amount(call.param("starting_price")), buyout, deposit,
                call.param("end_time")?.toLongOrNull())?.let { return@signedIn it }
            Answers.ok(linkedMapOf(
                "price" to deposit!!.toPlainString(),
                "amount" to deposit.toPlainString(),
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, deposit)),
            ))
        })

        table.post("/api/market/auction/create", signedIn { call, state, user ->
            val assetIds = (call.json["assets"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty().map { it["assetid"]?.toString() }
            val starting = amount(call.param("starting_price"))
            val buyout = amount(call.param("buy_out_price"))
            val deposit = amount(call.param("deposit_price"))
            val endTime = call.param("end_time")?.toDoubleOrNull()?.toLong()
            if (assetIds.isEmpty()) return@signedIn Answers.invalidArgument("No item to auction")
            assetIds.firstNotNullOfOrNull { refusal(state, user, it, starting, buyout, deposit, endTime) }?.let { return@signedIn it }
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val password = state.payPasswords[user.id]
            when {
                call.param("pay_method") != PayRoutes.PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
                balance < deposit!! -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.wallets[user.id] = balance - deposit
                    val made = assetIds.map { assetId ->
                        val item = state.steamInventory.getValue(assetId!!)
                        val order = ServerState.SellOrder(state.newId("AU"), item.goodsId, user.id, starting!!.toPlainString(), assetId)
                        AuctionState.Auction(order, endTime!!, buyoutPrice = buyout?.toPlainString(), sellerDeposit = deposit.toPlainString())
                            .also { state.auctionZone.auctions[order.id] = it }
                    }
                    Answers.ok(linkedMapOf("id" to made.first().order.id, "pay_method" to PayRoutes.PAY_METHOD_BALANCE))
                }
            }
        })
    }
}
