/*
 * Returns the activity's default ViewModel factory on each call, for use where a factory-producing
 * function is expected.
 */
package com.netease.buff.userCenter.pay

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
