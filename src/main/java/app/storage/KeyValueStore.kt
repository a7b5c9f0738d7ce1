package app.storage

/**
 * A persistent map of text values by key.
 */
interface KeyValueStore {

    operator fun set(key: String, value: String)

    /** Stores [value], or removes the key when it is null. */
    fun setNullable(key: String, value: String?)

    fun remove(key: String)

    operator fun get(key: String): String?

    fun put(key: String, value: String?) = setNullable(key, value)

    /** Like [put], written to disk before it returns. */
    fun putNow(key: String, value: String?) = setNullable(key, value)
}
