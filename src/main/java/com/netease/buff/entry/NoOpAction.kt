/*
 * A shared action whose invocation does nothing.
 */
package com.netease.buff.entry

object NoOpAction : () -> Unit {
    private fun doNothing() {
        // no op
    }
    override fun invoke() {
        doNothing()
    }
}
