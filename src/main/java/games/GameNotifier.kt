package games

import app.game.GameConfig

/**
 * The games a link or a server field may name.
 */
object GameNotifier {

    /**
     * The app id for [game], given either as a game name ("csgo") or as an app id ("730");
     * null for none or a game the config does not know.
     */
    fun normalizeGame(game: String?): String? {
        game ?: return null
        return GameConfig.findAppIdByGameId(game) ?: game.takeIf { GameConfig.hasAppId(it) }
    }

    /** [game] when it names a configured game ("csgo"), else null. */
    fun resolveGame(game: String?): String? = game?.takeIf { GameConfig.hasGameId(it) }

    /** The game name for [appId] ("730" gives "csgo"); null for none. */
    fun gameForAppId(appId: String?): String? = GameConfig.findGameName(appId)
}
