package app.config

import app.data.provider.DataSourceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.lang.reflect.Type
import ui.dialog.FormEncoder

/**
 * A setting of [owner]'s store that may be unset: its value is kept as JSON of [type] under [key],
 * and reads null until it is set.
 */
class NullableConfig<T>(
    private val key: String,
    private val type: Type,
    private val owner: DataSourceProvider
) {
    private val changes by lazy { MutableStateFlow(get()) }

    @Suppress("UNCHECKED_CAST")
    fun get(): T? = owner.getDataSource()[key]?.let { FormEncoder.fromJson(it, type) as T? }

    /** The value, or null when unset. */
    fun getNullable(): T? = get()

    /** Stores [value]; null unsets it. */
    fun set(value: T?) {
        owner.getDataSource().setNullable(key, value?.let { FormEncoder.toJson(it, type) })
        changes.value = value
    }

    /** The value, each time it changes. */
    fun flow(): StateFlow<T?> = changes

    companion object {
        fun <T> set(config: NullableConfig<T>, value: T?) = config.set(value)
    }
}
