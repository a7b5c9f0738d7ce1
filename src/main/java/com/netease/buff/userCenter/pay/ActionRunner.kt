/*
 * Wraps a no-argument lambda so that invoking this object runs it.
 */
package com.netease.buff.userCenter.pay

internal class ActionRunner(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
