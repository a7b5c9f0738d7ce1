package config

/**
 * Checks on the kind of the current game.
 */
object GameTypeChecker {

    /**
     * True when the current game hides pay-method icons on prices. No game of this build's
     * config is marked so, hence false.
     */
    fun isRestricted(): Boolean = false
}
