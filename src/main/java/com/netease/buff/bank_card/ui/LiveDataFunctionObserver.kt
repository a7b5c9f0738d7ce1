/*
 * Wraps a function as a LiveData Observer that forwards each new value to it.
 */
package com.netease.buff.bank_card.ui

import androidx.lifecycle.Observer

/**
 * Helper to remove the need to implement [Observer] manually
 */
internal class LiveDataFunctionObserver(private val function: (Any?) -> Unit): Observer<Any?> {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun equals(other: Any?): Boolean {
        // Two wrappers are equal when their functions are equal, which keeps this consistent with
        // hashCode.
        return other is Observer<*> && other is LiveDataFunctionObserver && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
