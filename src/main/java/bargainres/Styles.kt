package bargainres

import com.netease.buff.R

/**
 * Styles under the names the code reads them by, joined to the one app `R`.
 */
object Styles {
    const val AlertDialogTheme = R.style.AlertDialogTheme
    const val BottomSheetTheme = R.style.BottomSheetTheme
    const val bottomSheetDialog = R.style.bottomSheetDialog
    const val bottom_sheet_dialog = R.style.bottom_sheet_dialog
    const val reject_dialog = R.style.reject_dialog
}
