/*
 * A shared no-argument action whose invoke does nothing at all.
 */
package com.netease.buff.userCenter.pay

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
