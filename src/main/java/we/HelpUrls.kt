package we

import app.endpoints.ApiEndpoints

/**
 * Help pages on the web site.
 */
object HelpUrls {

    /** What to do when the trade partner's Steam profile differs from the one shown. */
    fun steamInfoMismatchHelp(): String = ApiEndpoints.helpTradeMismatch()
}
