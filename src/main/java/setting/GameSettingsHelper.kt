package setting

import app.data.provider.DataSourceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ui.dialog.FormEncoder

/**
 * A setting that holds one value per game (e.g. whether renting is allowed in each game), kept in
 * [owner]'s store under "[key][separator][game]", as JSON of [type]. The games that have a value
 * are listed under [key] itself. A game without a value reads [defaultValue].
 * [sensitive] and [clearOnLogOut] are the owners' markings of the key, as with the other settings.
 */
class GameSettingsHelper<T>(
    private val key: String,
    private val type: Class<T>,
    val sensitive: Boolean,
    val clearOnLogOut: Boolean,
    private val defaultValue: T?,
    private val separator: String,
    private val owner: DataSourceProvider
) {
    private val store get() = owner.getDataSource()

    private val changes by lazy { MutableStateFlow(snapshot()) }

    private fun gameKey(game: String) = "$key$separator$game"

    private fun games(): List<String> = store[key]?.split(',')?.filter { it.isNotEmpty() }.orEmpty()

    private fun read(game: String): T? = store[gameKey(game)]?.let { FormEncoder.fromJson(it, type) }

    private fun snapshot(): Map<String, T> = games().mapNotNull { game -> read(game)?.let { game to it } }.toMap()

    /** The value for [game], or the default when none is stored. */
    operator fun get(game: String): T? = read(game) ?: defaultValue

    /** Whether the value for [game] is on (for flags). */
    fun flagFor(game: String): T? = get(game)

    fun findSetting(game: String): T? = get(game)

    fun isEnabled(game: String): T? = get(game)

    fun isEnabledFor(game: String): T? = get(game)

    /** Stores [value] for [game]; null removes it. */
    operator fun set(game: String, value: T?) {
        if (value == null) {
            store.remove(gameKey(game))
            store.setNullable(key, games().filter { it != game }.joinToString(",").ifEmpty { null })
        } else {
            store[gameKey(game)] = FormEncoder.toJson(value, type)
            if (game !in games()) store[key] = (games() + game).joinToString(",")
        }
        changes.value = snapshot()
    }

    /** Replaces the values of all games with [values] (null clears them all). */
    fun setAll(values: Map<String, T>?) {
        (games() - values.orEmpty().keys).forEach { set(it, null) }
        values.orEmpty().forEach { (game, value) -> set(game, value) }
    }

    /** The stored values by game, each time they change. */
    fun flow(): StateFlow<Map<String, T>> = changes

    companion object {
        fun <T> isEnabled(setting: GameSettingsHelper<T>, game: String): T? = setting[game]

        fun <T> isAllowed(setting: GameSettingsHelper<T>, game: String): T? = setting[game]

        fun <T> valueForGame(setting: GameSettingsHelper<T>, game: String): T? = setting[game]
    }
}
