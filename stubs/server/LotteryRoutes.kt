/*
 * Stand-in for the app's API server: the lottery page (`/s/lottery.html`), where a draw costs
 * reward points and wins the next prize of the server's prize list, the user's prize records
 * (`/api/activity/lottery/record`), and gift codes (`/api/activity/cdkey/exchange/`), each
 * redeemed once for a coupon.
 */
package server

import java.util.WeakHashMap

object LotteryRoutes {

    /** A prize won by [userId]: [name] and its [amount], at [createdAt] (seconds). */
    class Prize(val id: String, val userId: String, val name: String, val amount: String, val createdAt: Long = ServerState.now())

    /** A gift code: redeemed, it gives a coupon [couponName] of [couponType]; [usedBy] once redeemed. */
    class GiftCode(val couponType: String, val couponName: String, var usedBy: String? = null)

    private class Book {
        val prizes = mutableListOf<Prize>()
        val giftCodes = LinkedHashMap<String, GiftCode>()
    }

    private val byState = WeakHashMap<ServerState, Book>()

    private fun of(state: ServerState): Book = synchronized(byState) { byState.getOrPut(state) { Book() } }

    /** The prizes won on [state]'s server, oldest first. */
    fun prizes(state: ServerState): MutableList<Prize> = of(state).prizes

    /** The gift codes of [state]'s server, by code. */
    fun giftCodes(state: ServerState): MutableMap<String, GiftCode> = of(state).giftCodes

    /** What a draw costs, in reward points. */
    const val DRAW_POINTS = 10

    /** The prizes a draw wins in turn: name and amount. */
    private val prizeList = listOf("Fee discount coupon" to "1", "Reward points" to "20", "Rename card" to "1")

    fun installLottery(table: RouteTable) {
        val page = "/s/lottery.html"
        val show: (ServerState, ServerState.User, String) -> Answer = { state, user, note ->
            WebPages.page("Lottery", "$note<p>You have ${state.rewardPoints[user.id] ?: 0} points; a draw costs $DRAW_POINTS.</p>" +
                "<form method=\"post\"><button type=\"submit\">Draw</button></form>")
        }
        table.get(page, signedIn { _, state, user -> show(state, user, "") })
        table.post(page, signedIn { _, state, user ->
            val points = state.rewardPoints[user.id] ?: 0
            if (points < DRAW_POINTS) return@signedIn show(state, user, "<p>Not enough points.</p>")
            state.rewardPoints[user.id] = points - DRAW_POINTS
            val (name, amount) = prizeList[prizes(state).count { it.userId == user.id } % prizeList.size]
            prizes(state) += Prize(state.newId("P"), user.id, name, amount)
            show(state, user, "<p>You won: ${WebPages.escape(name)} × $amount</p>")
        })
        table.get("/api/activity/lottery/record", signedIn { call, state, user ->
            val mine = prizes(state).filter { it.userId == user.id }.reversed()
            Answers.ok(Shapes.page(mine, call.intParam("page_num", 1), call.intParam("page_size", 20)) { prize ->
                linkedMapOf("id" to prize.id, "name" to prize.name, "detail" to "Lottery draw", "created_at" to prize.createdAt, "amount" to prize.amount)
            })
        })
        table.post("/api/activity/cdkey/exchange", signedIn { call, state, user ->
            val code = call.param("cdkey")?.trim().orEmpty()
            val giftCode = giftCodes(state)[code]
            when {
                code.isEmpty() -> Answers.invalidArgument("Enter a gift code")
                giftCode == null -> Answers.invalidArgument("This gift code does not exist")
                giftCode.usedBy != null -> Answers.invalidArgument("This gift code was already used")
                else -> {
                    giftCode.usedBy = user.id
                    state.coupons += UserCoupon(state.newId("C"), user.id, giftCode.couponType, giftCode.couponName)
                    Answers.ok(linkedMapOf("name" to giftCode.couponName))
                }
            }
        })
    }
}
