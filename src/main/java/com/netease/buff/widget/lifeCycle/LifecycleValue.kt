/*
 * A property delegate that keeps one value tied to the lifecycle of the object that owns the
 * property. On the first read, the initializer creates the value. That first read, or any write,
 * registers this delegate as an observer on the owner's lifecycle. When the owner is destroyed,
 * onDestroy hands the value to onRelease, clears it and marks the delegate as destroyed.
 */
package com.netease.buff.widget.lifeCycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import ky.DebugLog
import util.Logger

/**
 * Property delegate bound to the lifecycle of its owner; the value is released and cleared when the owner is destroyed.
 */
class LifecycleValue<T>(
        private val onRelease: ((T) -> Unit)? = null,
        private val onGetValue: ((T) -> Unit)? = null,
        private val onSetValue: ((T, T) -> Unit)? = null,
        private val initializer: (() -> T)? = null
) : ReadWriteProperty<LifecycleOwner?, T>, DefaultLifecycleObserver {

    /**
     * Null means the value has not been created yet or has been released; getValue uses null as
     * the signal to run the initializer.
     */
    private var value: T? = null
    /**
     * Once set, later reads no longer run the initializer, so a value is not rebuilt after
     * release.
     */
    private var destroyed: Boolean = false
    private var lifecycle: Lifecycle? = null
    /**
     * Makes the observer register at most once per delegate; a null owner never registers.
     */
    private var observerAdded: Boolean = false

    private fun addObserver(thisRef: LifecycleOwner?) {
        if (thisRef != null && !observerAdded) {
            // Kept so that onDestroy can unregister from the same lifecycle.
            lifecycle = thisRef.lifecycle
            lifecycle?.addObserver(this)
            observerAdded = true
            if (Logger.isEnabled(Logger.Level.DEBUG)) {
                DebugLog.log("addLifecycleObserver")
            }
        }
    }


    /**
     * The observer is added only when the initializer actually produced the value, so a delegate
     * without an initializer registers on its first write instead.
     */
    override fun getValue(thisRef: LifecycleOwner?, property: KProperty<*>): T {
        if (value == null) {
            if (!destroyed) {
                initializer?.let {
                    value = it()
                    addObserver(thisRef)
                }
            }
        }
        onGetValue?.invoke(value as T)
        return value as T
    }

    override fun setValue(thisRef: LifecycleOwner?, property: KProperty<*>, value: T) {
        addObserver(thisRef)
        // The callback sees both the old and the new value because it runs before the assignment.
        onSetValue?.invoke(this.value as T, value)
        this.value = value
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroyed = true
        lifecycle?.removeObserver(this)
        // The release callback runs before the field is cleared, so it still receives the live
        // value.
        onRelease?.invoke(value as T)
        this.value = null
        this.lifecycle = null
        if (Logger.isEnabled(Logger.Level.DEBUG)) {
            DebugLog.log("LifecycleValue onDestroy")
        }
    }
}
