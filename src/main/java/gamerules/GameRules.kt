package gamerules

import app.game.GameConfig

/** Rules over the games the app knows. */
object GameRules {
    /** Whether [game] is one of the app's games, so that pages of its own may be asked for it. */
    fun matches(game: String): Boolean = GameConfig.hasGameId(game)
}
