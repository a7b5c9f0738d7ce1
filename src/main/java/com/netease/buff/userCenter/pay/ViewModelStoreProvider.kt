/*
 * Returns the activity's ViewModelStore on each call, for use where a store-producing function is
 * expected.
 */
package com.netease.buff.userCenter.pay

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
