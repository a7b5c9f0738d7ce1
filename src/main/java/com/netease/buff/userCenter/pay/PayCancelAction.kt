/*
 * Cancels a pay attempt by clearing the activity's busy state and resetting the button.
 */
package com.netease.buff.userCenter.pay

import com.netease.ps.sly.candy.view.ProgressButton

internal class PayCancelAction(private val activity: PayActivity, private val button: ProgressButton) :
    () -> Unit {
    override fun invoke() {
        activity.setBusy(false)
        button.reset()
    }
}
