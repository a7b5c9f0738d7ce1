/*
 * Implements the pay page contract on top of PayActivity: the activity serves as the context, and
 * finishing it uses the same page transition resource for enter and exit.
 */
package com.netease.buff.userCenter.pay

import android.content.Context
import pay.internal.PayPageContract
import resources.AnimationRes

internal class FinishActivityHandler(private val activity: PayActivity) : PayPageContract {
    override val context: Context
        get() = activity

    override fun finishActivity() {
        activity.finish()
        val transition = AnimationRes.pageTransition
        activity.overridePendingTransition(transition, transition)
    }
}
