/*
 * A dialog click listener that does nothing for any button.
 */
package app.jumper

import android.content.DialogInterface

object NoOpDialogClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) = Unit
}
