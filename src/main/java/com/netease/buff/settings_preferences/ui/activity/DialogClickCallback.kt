/*
 * Adapts a dialog button callback so that, whichever button is pressed, it passes on the checked
 * flag fixed at construction.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.content.DialogInterface
import kotlin.jvm.functions.Function2

internal class DialogClickCallback(private val callback: (isChecked: Boolean) -> Unit, private val checked: Boolean) :
    Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        callback.invoke(checked)
    }
}
