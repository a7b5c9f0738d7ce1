/*
 * A no-argument action that does nothing when invoked and returns Unit.
 */
package com.netease.buff.settings_preferences.ui.activity

internal object EmptyActionOne : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() = Unit
}
