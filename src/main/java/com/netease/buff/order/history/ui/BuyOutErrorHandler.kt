/*
 * Handles a failed buy-out request by putting the button into its failed state and showing the
 * server's message in a short toast.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.ps.sly.candy.view.ProgressButton

internal class BuyOutErrorHandler(val button: ProgressButton, val activity: BuffActivity) : (MessageResult<BasicJsonResponse>) -> Unit {

    override fun invoke(result: MessageResult<BasicJsonResponse>) {
        button.setFailed()
        activity.toastShort(result.message)
    }
}
