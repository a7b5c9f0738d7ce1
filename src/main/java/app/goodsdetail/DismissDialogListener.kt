/*
 * Dialog button handler that ignores its dialog and button arguments and does nothing.
 */
package app.goodsdetail

import android.content.DialogInterface

internal object DismissDialogListener: (DialogInterface, Int) -> Unit {
    override fun invoke(di: DialogInterface, i: Int) {
    }
}
