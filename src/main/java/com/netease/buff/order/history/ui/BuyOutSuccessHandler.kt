/*
 * Handles a successful buy-out by marking the button succeeded and then running onDone.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.ps.sly.candy.view.ProgressButton

internal class BuyOutSuccessHandler(val button: ProgressButton, val onDone: () -> Unit) : (BasicJsonResponse) -> Unit {

    override fun invoke(response: BasicJsonResponse) {
        button.setSucceeded()
        onDone()
    }
}
