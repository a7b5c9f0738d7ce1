/*
 * Central lookup for the visible games read from PersistentConfig, plus a local broadcast channel
 * for game switches. Lookup methods scan the games list on each call and match on appId or id,
 * while fixed maps give short names and small logo drawables by app id. registerReceiver,
 * sendSwitchBroadcast and unregisterReceiver go through LocalBroadcastManager on the app context
 * with GAME_SWITCH_ACTION. A registered GameSwitchReceiver subclass gets one onGameSwitched call
 * per such broadcast.
 */
package app.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import appcontext.AppContextHolder
import com.netease.buff.R

import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.Game

object GameConfig {
    /** The form of callers that reach the config through an instance. */
    val instance: GameConfig get() = this

    /**
     * The switch action string below is built from this canonical class name, so it is prefixed by
     * it.
     */
    val className = this.javaClass.canonicalName
    val GAME_SWITCH_ACTION = this.className + ".GAME_SWITCH"
    /**
     * findGameName checks this map first; the negative id "-578080" has a name of its own.
     */
    val appIdToGameName = mapOf("578080" to "pubg", "-578080" to "pubg_recycle", "730" to "csgo", "570" to "dota2", "433850" to "h1z1")
    /**
     * Keyed by app id, since currentIconRes looks it up with PersistentConfig.appId; "578080" and
     * "-578080" share one logo.
     */
    val gameIdToIconRes = mapOf("578080" to R.drawable.business_shared_ic_logo_little_pubg, "-578080" to R.drawable.business_shared_ic_logo_little_pubg, "570" to R.drawable.business_shared_ic_logo_little_dota2, "730" to R.drawable.business_shared_ic_logo_little_csgo, "440" to R.drawable.business_shared_ic_logo_little_tf2, "433850" to R.drawable.business_shared_ic_logo_little_h1z1, "252490" to R.drawable.business_shared_ic_logo_little_rust)
    /**
     * Holds a drawable resource, used by currentIconRes when the current app id has no entry.
     */
    val defaultGameId = R.drawable.business_shared_ic_logo_little_pubg

    /**
     * Null intents and intents with any other action are ignored.
     */
    abstract class GameSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            if (intent.action == GameConfig.GAME_SWITCH_ACTION) {
                onGameSwitched()
            }
        }

        abstract fun onGameSwitched()
    }

    /**
     * A getter, so the value is read from PersistentConfig again on each access.
     */
    val currentGameId get() = PersistentConfig.appId

    /**
     * Read again from the config on every access, so each lookup sees the list as it is at that
     * moment.
     */
    val games: List<Game> get() = PersistentConfig.appConfigOrDefault.appDataConfig.visibleGames

    val context: Context get() = AppContextHolder.get()

    val currentGame get() = GameConfig.findGameByAppId(PersistentConfig.appId)

    /**
     * For example, app id "440" gives the tf2 logo, while an id missing from the map gives
     * defaultGameId.
     */
    val currentIconRes get() = gameIdToIconRes[currentGameId] ?: defaultGameId

    // Falls back to the first configured game when no game has this app id.
    fun findGameByAppId(appId: String): Game {
        val list: List<Game> = games
        for (next in list) {
            if (next.appId == appId) {
                return next
            }
        }
        // With an empty games list, this get throws IndexOutOfBoundsException.
        return list.get(0)
    }

    /** Whether the game of [appId] keeps sell orders as drafts (see [Game.draftOrderEnabled]). */
    fun isDraftOrderEnabled(appId: String): Boolean = games.any { it.appId == appId && it.draftOrderEnabled }

    /** Same as [isDraftOrderEnabled]: the game's items may be listed as a draft first, as the coupon picker is told. */
    fun hasProtectedPattern(appId: String): Boolean = isDraftOrderEnabled(appId)

    /**
     * Unlike findGameByAppId, this returns null when no game has the id.
     */
    fun findGameById(gameId: String): Game? {
        val onAttach = GameConfig.games
        for (next in onAttach) {
            if (next.id == gameId) {
                return next
            }
        }
        return null
    }

    /**
     * Returns the appId of the first game whose id matches, or null for a null id or no match.
     */
    fun findAppIdByGameId(gameId: String?): String? {
        if (gameId == null) {
            return null
        }
        for (next in GameConfig.games) {
            if (next.id == gameId) {
                return next.appId
            }
        }
        return null
    }

    /**
     * For example, "730" gives "csgo" from the map, while an app id missing from the map but
     * present in games gives that game's id field.
     */
    fun findGameName(appId: String?): String? {
        if (appId == null) {
            return null
        }
        val gameName: String? = appIdToGameName.get(appId)
        if (gameName != null) {
            return gameName
        }
        for (next in GameConfig.games) {
            if (next.appId == appId) {
                return next.id
            }
        }
        return null
    }

    fun hasAppId(appId: String): Boolean {
        for (next in GameConfig.games) {
            if (next.appId == appId) {
                return true
            }
        }
        return false
    }

    fun hasGameId(gameId: String): Boolean {
        for (next in GameConfig.games) {
            if (next.id == gameId) {
                return true
            }
        }
        return false
    }

    /**
     * A new filter is built on each call; the same receiver instance must later be passed to
     * unregisterReceiver.
     */
    fun registerReceiver(receiver: GameSwitchReceiver) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(GameConfig.GAME_SWITCH_ACTION)
        LocalBroadcastManager.getInstance(GameConfig.context).registerReceiver(receiver, intentFilter)
    }

    /**
     * The intent carries only the action and no extras, so receivers can act on its action alone.
     */
    fun sendBroadcast(action: String) {
        LocalBroadcastManager.getInstance(GameConfig.context).sendBroadcast(Intent(action))
    }

    fun sendSwitchBroadcast() {
        GameConfig.sendBroadcast(GameConfig.GAME_SWITCH_ACTION)
    }

    fun unregisterReceiver(receiver: GameSwitchReceiver) {
        LocalBroadcastManager.getInstance(GameConfig.context).unregisterReceiver(receiver)
    }
}
