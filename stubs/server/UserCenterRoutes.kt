/*
 * Stand-in for the app's API server: the user centre's paths (the bookmark counters, the WeChat
 * service account's follow code and state, the customer-service account of a user, the user's
 * real-name state).
 */
package server

import java.util.WeakHashMap

object UserCenterRoutes {

    /** How long a WeChat follow code stays valid (seconds). */
    const val WECHAT_CODE_SECONDS = 60

    /** Per server: the follow code last handed to each user, and the users who follow the service account. */
    private class WeChat {
        val codes = LinkedHashMap<String, String>()
        val followers = LinkedHashSet<String>()
    }

    private val weChatByState = WeakHashMap<ServerState, WeChat>()

    private fun weChat(state: ServerState): WeChat = synchronized(weChatByState) { weChatByState.getOrPut(state) { WeChat() } }

    /**
     * What WeChat's side does when someone sends [code] to the service account: the user the code
     * was handed to now follows it. False for a code nobody holds.
     */
    fun sendCodeToServiceAccount(state: ServerState, code: String): Boolean {
        val weChat = weChat(state)
        val userId = weChat.codes.entries.firstOrNull { it.value == code }?.key ?: return false
        weChat.followers += userId
        weChat.codes.remove(userId)
        return true
    }

    fun installUserCenter(table: RouteTable) {
        // The counters of the user's bookmarks; the server keeps bookmarked goods.
        table.get("/account/api/bookmark/brief", signedIn { _, state, user ->
            Answers.ok(linkedMapOf(
                "goods_count" to (state.bookmarks[user.id]?.size ?: 0),
                "user_show_count" to 0,
                "sell_order_count" to 0,
                "buy_order_count" to 0,
                "article_count" to 0,
                "seller_count" to 0,
            ))
        })
        // A fresh code for each call: the last one handed out is the one WeChat accepts.
        table.get("/account/api/bind_wechat/get_dynamic_code", signedIn { _, state, user ->
            val code = (100000 + (state.newId().toLong() * 7919) % 900000).toString()
            weChat(state).codes[user.id] = code
            Answers.ok(linkedMapOf("code" to code, "expire_time" to WECHAT_CODE_SECONDS))
        })
        table.get("/account/api/bind_wechat/check", signedIn { _, state, user ->
            Answers.ok(linkedMapOf("followed" to weChat(state).followers.contains(user.id)))
        })
        // The user's account at the customer-service provider, made from the user's id.
        table.get("/api/feedback/get_online_service_token", signedIn { call, _, user ->
            Answers.ok(linkedMapOf("uid" to "cs_${user.id}", "token" to "cs_${call.sessionToken!!.take(12)}"))
        })
        // Whether the user's real name is verified, and the name masked after its first character; with the ways of
        // verifying offered (WalletPayRoutes.certTypeConfig).
        table.get("/api/asset/get_realname/v2/", signedIn { _, state, user ->
            val name = user.realName
            Answer(200, Json.write(linkedMapOf("code" to Answers.OK, "msg" to null,
                "data" to linkedMapOf("verified" to (name != null), "name" to name?.let { it.take(1) + "*".repeat(it.length - 1) }),
                "cert_type_config" to WalletPayRoutes.certTypeConfig(state, user))))
        })
    }
}
