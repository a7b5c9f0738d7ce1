/*
 * Stand-in for the app's API server: the countries and regions a mobile number may come from
 * (`/account/api/supported_country`), with their calling codes.
 */
package server

object CountryRoutes {

    /** Calling code to name, in the order the server lists them. */
    val countries = linkedMapOf("86" to "China", "852" to "Hong Kong", "1" to "United States", "44" to "United Kingdom")

    fun installCountries(table: RouteTable) {
        table.get("/account/api/supported_country") { _, _ ->
            Answers.ok(mapOf("items" to countries.map { (code, name) -> mapOf("code" to code, "name" to name) }))
        }
    }
}
