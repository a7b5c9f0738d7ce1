/*
 * A single stateless dialog click handler with an empty body, used as the rent-return dialog's
 * negative button, so declining runs nothing.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface

internal object NoOpDialogClickListener : (DialogInterface, Int) -> Unit {

    override fun invoke(di: DialogInterface, i: Int) = onClickOnNoOp(di, i)

    @Suppress("UNUSED_PARAMETER")
    private fun onClickOnNoOp(di: DialogInterface, i: Int) {
    }

}
