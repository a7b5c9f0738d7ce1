package common

import app.game.GameConfig

/**
 * Maps game names ("csgo") to their Steam app ids ("730").
 */
object GameAppIds {

    /** The app id of the game named [game], or null for a game the config does not know. */
    fun resolve(game: String): String? = GameConfig.findAppIdByGameId(game)
}
