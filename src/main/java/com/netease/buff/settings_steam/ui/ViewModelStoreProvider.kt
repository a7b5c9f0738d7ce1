/*
 * Supplies the activity's ViewModelStore as a no-argument function, reading it from the activity
 * on every invoke.
 */
package com.netease.buff.settings_steam.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
