/*
 * Supplies the owner activity's default view model factory as a function, reading it each time it
 * is invoked instead of capturing it once.
 */
package com.netease.buff.userCenter.pay

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryGetter(private val owner: ComponentActivity) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return owner.defaultViewModelProviderFactory
    }
}
