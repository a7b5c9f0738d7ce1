/*
 * Dialog click handler that only stops the pay button's progress, whichever dialog button was
 * pressed.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface
import com.netease.ps.sly.candy.view.ProgressButton

class ButtonResetClick(private val button: ProgressButton) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        button.stopProgress()
    }
}
