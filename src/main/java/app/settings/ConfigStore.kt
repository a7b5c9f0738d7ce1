/*
 * Exposes a single KeyValueStore whose set, setNullable, remove and get calls all forward to one
 * TypedStorage created for StorageType.CONFIG.
 */
package app.settings

import app.storage.KeyValueStore
import app.storage.TypedStorage
import app.storagetype.StorageType

object ConfigStore : KeyValueStore {

    override operator fun set(key: String, value: String) = storage.set(key, value)

    override fun setNullable(key: String, value: String?) = storage.setNullable(key, value)

    override fun remove(key: String) = storage.remove(key)

    override operator fun get(key: String) = storage.get(key)

    private val storage: TypedStorage = TypedStorage(StorageType.CONFIG)

}
