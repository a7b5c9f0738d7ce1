package preference

import app.data.provider.DataSourceProvider
import app.storage.KeyValueStore
import ui.dialog.FormEncoder
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates for settings objects (KeyJoiner subclasses): each reads and writes one key
 * of the owner's store, as text.
 */
abstract class StoredValue<T>(private val key: () -> String) : ReadWriteProperty<DataSourceProvider, T> {

    constructor(key: String) : this({ key })

    protected abstract fun decode(raw: String?): T

    protected abstract fun encode(value: T): String?

    /** Called after a write with the stored text before and after it. */
    protected open fun onWritten(oldRaw: String?, newRaw: String?) {}

    private fun store(thisRef: DataSourceProvider): KeyValueStore = thisRef.getDataSource()

    override fun getValue(thisRef: DataSourceProvider, property: KProperty<*>): T = decode(store(thisRef)[key()])

    override fun setValue(thisRef: DataSourceProvider, property: KProperty<*>, value: T) {
        val k = key()
        val old = store(thisRef)[k]
        val raw = encode(value)
        store(thisRef).setNullable(k, raw)
        onWritten(old, raw)
    }
}

/** A text setting; null when unset. The flags are the owners' markings of the key. */
class StringConfigItem(
    key: String,
    val perUser: Boolean = false,
    val clearOnLogOut: Boolean = false,
    val sensitive: Boolean = false
) : StoredValue<String?>(key) {
    override fun decode(raw: String?) = raw
    override fun encode(value: String?) = value
}

class StringPreference(key: String) : StoredValue<String?>(key) {
    override fun decode(raw: String?) = raw
    override fun encode(value: String?) = value
}

/**
 * A text setting read as [defaultValue] (or "") when unset. [onChange] gets the old and new value
 * after each write.
 */
class NullableStringPreference(
    key: String,
    private val defaultValue: String? = null,
    private val onChange: ((String, String) -> Unit)? = null,
    val clearOnLogOut: Boolean = false
) : StoredValue<String>(key) {
    override fun decode(raw: String?) = raw ?: defaultValue ?: ""
    override fun encode(value: String) = value
    override fun onWritten(oldRaw: String?, newRaw: String?) {
        onChange?.invoke(decode(oldRaw), decode(newRaw))
    }
}

class BooleanConfigItem(key: String, private val defaultValue: Boolean = false) : StoredValue<Boolean>(key) {
    override fun decode(raw: String?) = raw?.toBooleanStrictOrNull() ?: defaultValue
    override fun encode(value: Boolean) = value.toString()
}

class BooleanPreference(key: String, private val defaultValue: Boolean = false) : StoredValue<Boolean>(key) {
    override fun decode(raw: String?) = raw?.toBooleanStrictOrNull() ?: defaultValue
    override fun encode(value: Boolean) = value.toString()
}

/** A number setting; null when unset. [onRawSet] gets the old and new value after each write. */
class IntConfigItem(key: String, private val onRawSet: ((Int?, Int?) -> Unit)? = null) : StoredValue<Int?>(key) {
    override fun decode(raw: String?) = raw?.toIntOrNull()
    override fun encode(value: Int?) = value?.toString()
    override fun onWritten(oldRaw: String?, newRaw: String?) {
        onRawSet?.invoke(decode(oldRaw), decode(newRaw))
    }
}

class IntPreference(key: String) : StoredValue<Int?>(key) {
    override fun decode(raw: String?) = raw?.toIntOrNull()
    override fun encode(value: Int?) = value?.toString()
}

class LongPreference(key: String) : StoredValue<Long?>(key) {
    override fun decode(raw: String?) = raw?.toLongOrNull()
    override fun encode(value: Long?) = value?.toString()
}

/**
 * A setting stored as JSON of [type] under the key [key] gives; null when unset or unreadable.
 * [onChange] gets the old and new value after each write.
 */
class JsonConfigItem<T>(
    private val type: Type,
    key: () -> String,
    val sensitive: Boolean = false,
    val clearOnLogOut: Boolean = false,
    private val defaultValue: T? = null,
    private val onChange: ((T?, T?) -> Unit)? = null,
    private val onRawSet: ((String?, String?) -> Unit)? = null
) : StoredValue<T?>(key) {
    @Suppress("UNCHECKED_CAST")
    override fun decode(raw: String?): T? = raw?.let { FormEncoder.fromJson(it, type) as T? } ?: defaultValue
    override fun encode(value: T?): String? = value?.let { FormEncoder.toJson(it, type) }
    override fun onWritten(oldRaw: String?, newRaw: String?) {
        onRawSet?.invoke(oldRaw, newRaw)
        onChange?.invoke(decode(oldRaw), decode(newRaw))
    }
}

fun <T> json(
    type: Type,
    key: () -> String,
    sensitive: Boolean = false,
    clearOnLogOut: Boolean = false,
    defaultValue: T? = null,
    onChange: ((T?, T?) -> Unit)? = null,
    onRawSet: ((String?, String?) -> Unit)? = null
): JsonConfigItem<T> = JsonConfigItem(type, key, sensitive, clearOnLogOut, defaultValue, onChange, onRawSet)

fun <T> jsonConfigItem(
    type: Type,
    key: () -> String,
    sensitive: Boolean = false,
    clearOnLogOut: Boolean = false,
    defaultValue: T? = null,
    onChange: ((T?, T?) -> Unit)? = null,
    onRawSet: ((String?, String?) -> Unit)? = null
): JsonConfigItem<T> = json(type, key, sensitive, clearOnLogOut, defaultValue, onChange, onRawSet)
