package ui.dialog

/**
 * Uses double-checked locking. The fast path is an unlocked volatile read, and the generator runs
 * under the lock at most once per reset.
 */
internal class SafeLazy<T: Any> (private val generator: () -> T) {
    private companion object Factory {
        private val UNINITIALIZED = Any()
    }

    @Volatile private var cachedValue = UNINITIALIZED

    val value: T
        get() = get()

    fun get(): T {
        @Suppress("UNCHECKED_CAST")
        val cached = this.cachedValue

        if (cached == UNINITIALIZED) {
            synchronized(this) {
                return (this.cachedValue.let {
                    if (it == UNINITIALIZED) {
                        val result = generator()
                        this.cachedValue = result
                        result
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        it as T
                    }
                })
            }
        } else {
            return cached as T
        }
    }

    /** The value if it was made since the last reset, else null; never makes it. */
    fun getNullable(): T? {
        @Suppress("UNCHECKED_CAST")
        return cachedValue.takeIf { it !== UNINITIALIZED } as T?
    }

    /** The value, made under the lock if needed; the same as [get]. */
    fun getSynchronized(): T = get()

    /**
     * Takes the same lock as generation, so a reset cannot land halfway through a generator call.
     */
    fun reset() {
        synchronized(this) {
            this.cachedValue = UNINITIALIZED
        }
    }
}
