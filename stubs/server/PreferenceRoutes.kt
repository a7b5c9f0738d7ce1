/*
 * Stand-in for the app's API server: the user's preferences (`/account/api/prefer`): the fields
 * given are kept for the user and come back in the user's profile under the same names.
 */
package server

object PreferenceRoutes {

    /** The preferences the page may change, as the profile names them. */
    private val names = setOf(
        "allow_auto_remark", "inventory_public", "allow_buyer_bargain", "allow_buyer_bargain_chat", "allow_shop_display",
        "allow_call_notification", "allow_sms_notification", "show_steam_price", "inventory_price", "allow_personalized_recommendation",
    )

    fun installPreferences(table: RouteTable) {
        table.post("/account/api/prefer", signedIn { call, state, user ->
            val unknown = call.json.keys - names
            when {
                call.json.isEmpty() -> Answers.invalidArgument("No preference given")
                unknown.isNotEmpty() -> Answers.invalidArgument("Unknown preference ${unknown.first()}")
                else -> {
                    state.userPreferences.getOrPut(user.id) { LinkedHashMap() }.putAll(call.json)
                    Answers.ok(Shapes.user(state, user))
                }
            }
        })
    }
}
