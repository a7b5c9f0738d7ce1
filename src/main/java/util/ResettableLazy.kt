package util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A set of [resettableLazy] values that can be dropped together: after [reset] each of them
 * computes its value again on the next read.
 */
class ConfigurationRegistry {

    private val values = java.util.concurrent.CopyOnWriteArrayList<ResettableLazy<*>>()

    internal fun register(value: ResettableLazy<*>) {
        values.add(value)
    }

    /** Drops every value of this registry. */
    fun reset() {
        values.forEach { it.reset() }
    }
}

/**
 * A lazily computed value (thread-safe) that [reset] drops, so the next read computes it again.
 */
class ResettableLazy<T>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {

    @Volatile
    private var holder: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() {
            val current = holder
            if (current !== UNSET) return current as T
            synchronized(this) {
                if (holder === UNSET) {
                    holder = initializer()
                }
                return holder as T
            }
        }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    fun reset() {
        synchronized(this) { holder = UNSET }
    }

    private object UNSET
}

/** A [ResettableLazy] that [registry] resets. */
fun <T> resettableLazy(registry: ConfigurationRegistry, initializer: () -> T): ResettableLazy<T> =
    ResettableLazy(initializer).also { registry.register(it) }

/** A [ResettableLazy] that only its own [ResettableLazy.reset] resets. */
fun <T> resettableLazy(initializer: () -> T): ResettableLazy<T> = ResettableLazy(initializer)
