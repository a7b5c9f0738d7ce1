package config

import android.content.Context
import appcontext.AppContextHolder

/**
 * The texts the user searched for, newest first, kept across launches: the market search history
 * ([history]) and one history per game for other searches.
 */
object SearchHistoryConfig {

    private const val PREFS = "search_history"

    /** Entries are joined with this separator, which search texts do not contain. */
    private const val SEPARATOR = "\u0001"

    private val prefs get() = AppContextHolder.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun load(key: String): List<String> =
        prefs.getString(key, null)?.split(SEPARATOR)?.filter { it.isNotEmpty() } ?: emptyList()

    private fun save(key: String, value: List<String>) {
        prefs.edit().putString(key, value.joinToString(SEPARATOR)).apply()
    }

    /** The market search history. */
    var history: List<String>
        get() = load("market")
        set(value) = save("market", value)

    fun getSearchHistory(game: String): List<String> = load("game_$game")

    fun saveSearchHistory(game: String, value: List<String>) = save("game_$game", value)

    /** The discovery feed's search history. */
    fun getDiscoverySearchHistory(): List<String> = load("discovery")

    fun setDiscoverySearchHistory(value: List<String>) = save("discovery", value)
}
