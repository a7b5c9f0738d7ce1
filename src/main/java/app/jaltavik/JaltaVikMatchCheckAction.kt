/*
 * Confirm action for the Steam info choice: compares the selected item's Steam info with the
 * expected profile. A match dismisses the dialog and runs onMatched. A mismatch clears the
 * selection and shows a toast. When there is no selection or no loaded info, a not-loaded toast is
 * shown instead.
 */
package app.jaltavik

import android.content.Context
import androidx.appcompat.app.AlertDialog
import resources.ResourceIds
import qv.SteamInfoChoiceAdapter as SteamInfoChoiceController
import util.showToast
import com.netease.buff.widget.dialog.steamInfoChoice.SteamInfo

/**
 * Action to check if Steam info matches the expected info.
 */
internal class JaltaVikMatchCheckAction(
    private val steamInfoSource: SteamInfoChoiceController,
    private val expected: SteamInfo,
    private val dialog: AlertDialog,
    private val onMatched: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    private val context: Context
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        checkSteamInfoMatch()
    }

    private fun checkSteamInfoMatch() {
        steamInfoSource.selectedItem()?.steamInfo?.let { data ->
            if (data != expected) {
                // The dialog stays open after a mismatch so the user can choose again.
                steamInfoSource.clearSelection()
                context.showToast(ResourceIds.steamInfoMismatch)
            } else {
                dialog.dismiss()
                onMatched?.invoke()
            }
        } ?: context.showToast(ResourceIds.steamInfoNotLoaded)
    }
}
