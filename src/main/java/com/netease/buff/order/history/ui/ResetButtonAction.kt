/*
 * Restores a progress button by setting its default label from string resources and then calling
 * reset on it.
 */
package com.netease.buff.order.history.ui

import util.getString
import resources.StringIds
import com.netease.ps.sly.candy.view.ProgressButton

internal class ResetButtonAction(
    private val button: ProgressButton
) : () -> Unit {

    override fun invoke() = invokeOnResetButton()

    private fun invokeOnResetButton() {
        button.setButtonText(button.getString(StringIds.buttonDefaultText))
        button.reset()
    }

}
