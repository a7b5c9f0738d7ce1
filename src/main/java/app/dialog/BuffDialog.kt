package app.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Builds the app's plain alert dialogs. */
object BuffDialog {

    /** A builder of an alert dialog over [context]. */
    fun buildAlertDialog(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)
}
