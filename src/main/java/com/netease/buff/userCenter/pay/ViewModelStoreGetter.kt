/*
 * Supplies the owner activity's view model store as a function and fetches it again on each call.
 */
package com.netease.buff.userCenter.pay

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreGetter(private val owner: ComponentActivity) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return owner.viewModelStore
    }
}
