/*
 * Stand-in for the app's API server: the price currency (`/account/api/prefer/supported_currency`,
 * `/account/api/prefer/set_currency`). The currency a user picks is kept with the user's preferences
 * and comes back in the user's profile (`buff_price_currency*`).
 */
package server

object CurrencyRoutes {

    private class Currency(val id: String, val name: String, val rateBaseCny: Double, val symbol: String)

    private val currencies = listOf(
        Currency("CNY", "Chinese Yuan", 1.0, "¥"),
        Currency("USD", "US Dollar", 0.14, "$"),
        Currency("EUR", "Euro", 0.13, "€"),
    )

    /** How many of the currency [id] one CNY buys. */
    fun rateBaseCny(id: String): Double = currencies.first { it.id == id }.rateBaseCny

    private fun shape(c: Currency) = linkedMapOf<String, Any?>(
        "id" to c.id, "name" to c.name, "rate_base_cny" to c.rateBaseCny, "symbol" to c.symbol, "symbol_position" to "left",
    )

    fun installCurrency(table: RouteTable) {
        table.get("/account/api/prefer/supported_currency", signedIn { _, state, user ->
            val current = state.userPreferences[user.id]?.get("buff_price_currency") ?: "CNY"
            Answers.ok(mapOf("items" to currencies.map { mapOf("id" to it.id, "name" to it.name, "is_selected" to (it.id == current)) }))
        })
        table.post("/account/api/prefer/set_currency", signedIn { call, state, user ->
            val picked = currencies.firstOrNull { it.id == call.json["currency"] }
                ?: return@signedIn Answers.invalidArgument("Unsupported currency ${call.json["currency"]}")
            state.userPreferences.getOrPut(user.id) { LinkedHashMap() }.putAll(
                mapOf(
                    "buff_price_currency" to picked.id,
                    "buff_price_currency_desc" to picked.name,
                    "buff_price_currency_symbol" to picked.symbol,
                    "buff_price_currency_rate_base_cny" to picked.rateBaseCny,
                )
            )
            Answers.ok(shape(picked))
        })
    }
}
