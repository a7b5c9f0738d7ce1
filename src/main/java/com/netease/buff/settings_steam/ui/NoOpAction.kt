/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.netease.buff.settings_steam.ui

private object NoOpAction : () -> Unit {

    override fun invoke() {

    }
}
