/*
 * Coroutine block that sets the activity's toolbar icon from the enabled flag.
 */
package com.netease.buff.userCenter.pay

import kotlinx.coroutines.CoroutineScope

class IconToggleJob(private val enabled: Boolean, private val activity: SplitPayActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The values 0 and 2 are passed to setIcon as they stand, and the flag only chooses
        // between them.
        if (enabled) {
            activity.binding.toolbar.setIcon(0)
        } else {
            activity.binding.toolbar.setIcon(2)
        }
    }
}
