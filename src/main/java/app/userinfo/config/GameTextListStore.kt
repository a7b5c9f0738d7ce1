package app.userinfo.config

import app.data.provider.DataSourceProvider
import setting.GameSettingsHelper

/**
 * A list of texts kept per game in [owner]'s store (search histories, saved filters). The
 * screens name its reads and writes differently, so [get]/[load]/[read] read the list of a game
 * and [set]/[put]/[save]/[write] replace it.
 */
class GameTextListStore(key: String, owner: DataSourceProvider) {

    @Suppress("UNCHECKED_CAST")
    private val values = GameSettingsHelper(
        key,
        List::class.java as Class<List<String>>,
        false,
        true,
        null,
        ".",
        owner
    )

    operator fun get(game: String): List<String>? = values[game]

    operator fun set(game: String, value: List<String>?) {
        values[game] = value
    }

    fun load(game: String): List<String> = get(game).orEmpty()

    fun read(game: String): List<String>? = get(game)

    fun put(game: String, value: List<String>?) = set(game, value)

    fun save(game: String, value: List<String>?) = set(game, value)

    fun write(game: String, value: List<String>?) = set(game, value)
}
