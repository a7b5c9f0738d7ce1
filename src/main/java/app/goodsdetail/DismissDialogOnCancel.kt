/*
 * Dialog button handler with an empty body, so clicking it runs no code.
 */
package app.goodsdetail

import android.content.DialogInterface

internal object DismissDialogOnCancel : (DialogInterface, Int) -> Unit {
    override fun invoke(di: DialogInterface, i: Int) {}
}
