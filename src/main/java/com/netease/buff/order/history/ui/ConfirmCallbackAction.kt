/*
 * Wraps an optional callback as a non-null function; invoking it runs the callback when one was
 * given and otherwise does nothing.
 */
package com.netease.buff.order.history.ui

internal class ConfirmCallbackAction(
    private val callback: (() -> Unit)?
) : () -> Unit {

    override fun invoke() = invokeOnRunCallback()

    private fun invokeOnRunCallback() {
        callback?.invoke()
    }

}
