/*
 * Stand-in for the app's API server: one discovery item (article or flash snippet) read in full
 * (`/api/news/v3/{id}`, with its likes and whether the reader liked it), as the article page asks it
 * when opened by id; and a seller's batch rejection of received bargains (`/api/market/buyer_bargain/reject/batch`), each
 * price going back to its buyer's balance.
 */
package server

object Audit18Routes {

    const val BARGAIN_REJECTED = "rejected"

    fun installAudit18(table: RouteTable) {
        table.get("/api/news/v3/{id}") { call, state ->
            val id = call.path.trimEnd('/').substringAfterLast('/')
            val article = state.news.articles[id] ?: return@get Answers.error(Answers.NOT_FOUND, "This article was removed")
            Answers.ok(NewsRoutes.news(state, article, viewer = state.userOfSession(call.sessionToken)?.id))
        }
        // Rejects the pending bargains named in `bargain_ids`, all on the caller's own listings, or none; each keeps the seller's
        // message (the batch page sends the quick message's key, the listing's page its text).
        table.post("/api/market/buyer_bargain/reject/batch", signedIn { call, state, user ->
            val ids = (call.json["bargain_ids"] as? List<*>)?.map { it.toString() }.orEmpty()
            val bargains = ids.mapNotNull { state.bargains[it] }
            when {
                ids.isEmpty() || bargains.size != ids.size ||
                    bargains.any { state.sellOrders[it.sellOrderId]?.sellerId != user.id } -> Answers.error(Answers.NOT_FOUND, "No such bargain")
                bargains.any { it.state != ServerState.BARGAIN_PENDING } -> Answers.invalidArgument("A bargain is no longer pending")
                else -> {
                    val message = (call.json["seller_message"] as? String)?.takeIf { it.isNotBlank() }?.let { state.bargainMessages[it]?.text ?: it }
                    bargains.forEach {
                        it.state = BARGAIN_REJECTED; it.sellerMessage = message
                        state.wallets[it.buyerId] = (state.wallets[it.buyerId] ?: java.math.BigDecimal.ZERO) + java.math.BigDecimal(it.price)
                    }
                    Answers.ok(null)
                }
            }
        })
    }
}
