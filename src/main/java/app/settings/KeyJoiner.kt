/*
 * Base for DataSourceProvider classes whose store is ConfigStore, building keys by joining parts
 * with a separator through joinItems.
 */
package app.settings

import app.data.provider.DataSourceProvider
import app.storage.KeyValueStore
import app.text.joinItems

abstract class KeyJoiner : DataSourceProvider {

    companion object {
    }

    override fun getDataSource(): KeyValueStore = ConfigStore

    /** The store the subclass's settings live in. */
    val store: KeyValueStore
        get() = getDataSource()

    fun join(keys: Array<String>): String = domainKey(keys)

    fun domainKey(vararg keys: String): String = domainKey(arrayOf(*keys))

    /**
     * Passes the keys as a list to joinItems on the separator, which defaults to a dot.
     */
    fun domainKey(keys: Array<String>, separator: String = ".") : String = separator.joinItems(keys.toList())

    fun gameKey(key: String, game: String): String = domainKey(arrayOf(key, game), ".")
}
