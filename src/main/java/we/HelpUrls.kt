package we

import app.endpoints.ApiEndpoints

/**
 * Addresses the app falls back to: help pages on the web site, and the list of a zone that names none.
 */
object HelpUrls {

    /** What to do when the trade partner's Steam profile differs from the one shown. */
    fun steamInfoMismatchHelp(): String = ApiEndpoints.helpTradeMismatch()

    /** The list of a zone whose goods page names none of its own: the market's newest sell orders. */
    fun zoneSellOrdersUrl(): String = ApiEndpoints.newestSellOrders()
}
