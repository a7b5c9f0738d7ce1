package qe

import app.game.GameConfig
import com.netease.buff.account.model.User
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.AppConfig

/**
 * Who is using the app and in which game: the logged-in user and session, the server's launch
 * config and the current game. Read from [PersistentConfig].
 */
object AppSession {

    /** The logged-in user, or null. */
    val currentUser: User?
        get() = PersistentConfig.currentUser

    fun currentUser(): User? = currentUser

    val user: User?
        get() = currentUser

    val userId: String?
        get() = currentUser?.id

    /** The current session id, or null when logged out. */
    val session: String?
        get() = PersistentConfig.currentSessionId

    /** The launch config the server last sent (or the built-in one). */
    val appConfig: AppConfig
        get() = PersistentConfig.appConfigOrDefault

    /** The current game's name, e.g. "csgo". */
    val currentGame: String
        get() = PersistentConfig.currentGame

    val game: String
        get() = currentGame

    fun currentGame(): String = currentGame

    /** The current game's app id, e.g. "730". */
    fun currentGameId(): String = PersistentConfig.appId

    /** Switches to the game named [game]; an unknown name changes nothing. */
    fun setGame(game: String) {
        PersistentConfig.appId = GameConfig.findAppIdByGameId(game) ?: return
    }

    /** The logged-in account. */
    object Account {
        val user: User?
            get() = currentUser

        fun currentUser(): User? = AppSession.currentUser
    }
}
