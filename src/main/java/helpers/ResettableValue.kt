package helpers

/**
 * A lazily built value that can be dropped with [reset]; the next [get] builds it again from
 * [generator]. Used for caches that depend on a view's width.
 */
class ResettableValue<T>(private val generator: () -> T) {

    private var initialized = false
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        if (!initialized) {
            value = generator()
            initialized = true
        }
        return value as T
    }

    fun reset() {
        initialized = false
        value = null
    }
}
