package app.market.steam

import qe.AppSession

/**
 * The Steam side of a purchase: whether the buy flows that follow the user's Steam setting
 * (manual, P2P and package orders, new rentals) run with the Steam pay flow.
 */
object SolreLin {

    /** On when the logged-in user has a Steam account bound. */
    fun isEnabled(): Boolean = !AppSession.currentUser()?.steamId.isNullOrEmpty()
}
