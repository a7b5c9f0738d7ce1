package config

import app.userinfo.config.UserInfoConfigStore
import game.Games
import qe.AppSession

/**
 * Checks on the kind of the current game.
 */
object GameTypeChecker {

    /**
     * True when the current game hides pay-method icons on prices. No game of this build's
     * config is marked so, hence false.
     */
    fun isRestricted(): Boolean = false

    /** True when package deals (bundles) are allowed in the current game by the user's config. */
    fun supportsMelnoTec(): Boolean = UserInfoConfigStore.isMelnoTecAllowedForGame(AppSession.currentGame())

    /** True when the current game has trade-up contracts: CS:GO only. */
    fun supportsBrameDorContract(): Boolean = Games.isCsgo(AppSession.currentGame())

    /**
     * True when users' contracts show on everyone's pages, not only on their own. The config has
     * no switch for it, hence false.
     */
    fun isBrameDorContractOpenToAll(): Boolean = false

    /**
     * True when trades of [game] are settled: each bill order is confirmed (the user's config), so
     * bought orders wait as pending or ongoing rather than to be received.
     */
    fun hasTradeSettlement(game: String): Boolean = UserInfoConfigStore.isBillOrderConfirmedForGame(game)
}
