/*
 * Stand-in for the app's API server: a user's listing preferences for selling and renting out
 * (`/api/market/rent_order/{get_prefer,set_prefer}`): the listing type, rent days and deposit rate
 * filled in by default, each behind its own switch.
 */
package server

import java.util.WeakHashMap

object RentPreferenceRoutes {

    const val MIN_RENT_DAYS = 8
    const val MAX_RENT_DAYS = 150
    const val MIN_DEPOSIT_RATE = 1.2
    const val MAX_DEPOSIT_RATE = 2.0

    /** A user's preferences; a value is kept only while its switch is on. */
    class Preference(
        var listingType: String? = null,
        var rentDays: Int? = null,
        var depositRate: Double? = null,
    )

    private val byState = WeakHashMap<ServerState, MutableMap<String, Preference>>()

    fun preference(state: ServerState, userId: String): Preference =
        synchronized(byState) { byState.getOrPut(state) { LinkedHashMap() }.getOrPut(userId) { Preference() } }

    fun installRentPreference(table: RouteTable) {
        table.get("/api/market/rent_order/get_prefer", signedIn { _, state, user ->
            val preference = preference(state, user.id)
            Answers.ok(linkedMapOf(
                "auto_select_order_type" to (preference.listingType != null),
                "shelve_order_type" to preference.listingType,
                "auto_fill_rent_day" to (preference.rentDays != null),
                "rent_out_day" to preference.rentDays,
                "auto_fill_security_price" to (preference.depositRate != null),
                "security_price_rate" to preference.depositRate,
                "default_rent_days" to MIN_RENT_DAYS,
                "min_rent_days" to MIN_RENT_DAYS,
                "max_rent_days" to MAX_RENT_DAYS,
                "min_security_price_rate" to MIN_DEPOSIT_RATE,
                "max_security_price_rate" to MAX_DEPOSIT_RATE,
            ))
        })
        // Each switch comes with its value when on; values out of range are refused and nothing is saved.
        table.post("/api/market/rent_order/set_prefer", signedIn { call, state, user ->
            fun on(name: String) = call.param(name) == "true"
            val listingType = if (on("auto_select_order_type")) call.param("shelve_order_type") else null
            val rentDays = if (on("auto_fill_rent_day")) call.param("rent_out_day")?.toDoubleOrNull()?.toInt() else null
            val rate = if (on("auto_fill_security_price")) call.param("security_price_rate")?.toDoubleOrNull() else null
            if (on("auto_select_order_type") && listingType.isNullOrEmpty()) return@signedIn Answers.invalidArgument("shelve_order_type is required")
            if (on("auto_fill_rent_day") && (rentDays == null || rentDays !in MIN_RENT_DAYS..MAX_RENT_DAYS)) {
                return@signedIn Answers.invalidArgument("Rent days must be $MIN_RENT_DAYS to $MAX_RENT_DAYS")
            }
            if (on("auto_fill_security_price") && (rate == null || rate < MIN_DEPOSIT_RATE || rate > MAX_DEPOSIT_RATE)) {
                return@signedIn Answers.invalidArgument("The deposit rate must be $MIN_DEPOSIT_RATE to $MAX_DEPOSIT_RATE")
            }
            val preference = preference(state, user.id)
            preference.listingType = listingType
            preference.rentDays = rentDays
            preference.depositRate = rate
            Answers.ok(null)
        })
    }
}
