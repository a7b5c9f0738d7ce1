package util

/** Lazy values in the static form some callers use (`LazyUtils.lazy(initializer = ...)`). */
object LazyUtils {

    /** A value computed by [initializer] on first use, then kept (thread-safe). */
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    /** A value computed by [initializer] on first use, then kept (thread-safe). */
    fun <T> create(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)
}
