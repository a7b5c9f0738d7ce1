package com.netease.buff.widget.util

/**
 * A value made by [initializer] on the first [get] and kept until [reset], after which the next
 * [get] makes a new one.
 */
class LazyWrapper<T>(private val initializer: () -> T) {

    private var value: T? = null

    private var initialized = false

    fun get(): T {
        if (!initialized) {
            value = initializer()
            initialized = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    fun reset() {
        value = null
        initialized = false
    }
}
