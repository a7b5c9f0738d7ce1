package inventoryres

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object InventoryStrings {
    const val foldDetailEmpty = R.string.fold_detail_empty
    const val foldDetailEnded = R.string.fold_detail_ended
    const val foldDetailTitle = R.string.fold_detail_title
}
