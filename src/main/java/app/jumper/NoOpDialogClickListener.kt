package app.jumper

import android.content.DialogInterface

/**
 * A click handler that ignores both the dialog and the button index.
 */
object NoOpDialogClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) = Unit
}
