/*
 * Stand-in for the app's API server: the user's push preferences, kept on the user and served in
 * the user's info: social pushes (`/account/api/prefer/allow_social_push`), price changes of
 * bookmarked items (`allow_price_change_notify`), the trade pushes by kind (`allow_market_trade_push`;
 * the auction push is a user meta switch) and trade messages through WeChat
 * (`allow_wechat_trade_message`).
 */
package server

/** The kinds of trade push a user may turn off, by the names of the user's profile. */
private val tradePushKinds = setOf("allow_bargain_rejected_push", "allow_deliver_push", "allow_bargain_chat_message_push")

fun installPushSettings(table: RouteTable) {
    table.post("/account/api/prefer/allow_social_push", signedIn { call, _, user ->
        val push = call.param("allow_social_push")?.toBooleanStrictOrNull()
        val extra = call.param("allow_social_push_extra")?.toBooleanStrictOrNull()
        if (push == null && extra == null) {
            return@signedIn Answers.invalidArgument("allow_social_push or allow_social_push_extra is required")
        }
        push?.let { user.allowSocialPush = it }
        extra?.let { user.allowSocialPushExtra = it }
        Answers.ok(null)
    })
    for (name in listOf("allow_price_change_notify", "allow_wechat_trade_message")) {
        table.post("/account/api/prefer/$name", signedIn { call, state, user ->
            val allow = call.param(name)?.toBooleanStrictOrNull() ?: return@signedIn Answers.invalidArgument("$name is required")
            state.userPreferences.getOrPut(user.id) { LinkedHashMap() }[name] = allow
            Answers.ok(null)
        })
    }
    table.post("/account/api/prefer/allow_market_trade_push", signedIn { call, state, user ->
        val type = call.param("type")
        val allow = call.param("allow")?.toBooleanStrictOrNull() ?: return@signedIn Answers.invalidArgument("allow is required")
        when (type) {
            "allow_auction_push" -> state.userMeta.getOrPut(user.id) { LinkedHashMap() }[type] = allow
            in tradePushKinds -> state.userPreferences.getOrPut(user.id) { LinkedHashMap() }[type!!] = allow
            else -> return@signedIn Answers.invalidArgument("Unknown push kind $type")
        }
        Answers.ok(null)
    })
}
