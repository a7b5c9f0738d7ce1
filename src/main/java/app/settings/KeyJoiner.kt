package app.settings

import app.data.provider.DataSourceProvider
import app.storage.KeyValueStore
import app.text.joinItems

abstract class KeyJoiner : DataSourceProvider<KeyValueStore> {

    companion object {
    }

    /**
     * Every subclass reads and writes through the shared ConfigStore singleton.
     */
    override val dataSource: KeyValueStore = ConfigStore

    fun domainKey(keys: Array<String>, separator: String = ".") : String = separator.joinItems(keys.toList())

    /**
     * Key always comes before game, with "." as the separator.
     */
    fun gameKey(key: String, game: String): String = domainKey(arrayOf(key, game), ".")
}
