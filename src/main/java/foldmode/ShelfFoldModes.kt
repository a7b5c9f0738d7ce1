package foldmode

import com.netease.buff.R
import mode.ShelfFoldMode

/** The name of the mode on the search bar's mode tab. */
val ShelfFoldMode.labelResId: Int
    get() = when (this) {
        ShelfFoldMode.NORMAL -> R.string.shelf_fold_mode_normal
        ShelfFoldMode.FOLD -> R.string.shelf_fold_mode_fold
        ShelfFoldMode.GRID -> R.string.shelf_fold_mode_grid
    }

/**
 * The card modes the user can pick on the manual sell shelf, in the order of the search bar's mode
 * tabs: rows, same items folded into one row, thumbnails.
 */
fun manualShelfFoldModes(): List<ShelfFoldMode> = listOf(ShelfFoldMode.NORMAL, ShelfFoldMode.FOLD, ShelfFoldMode.GRID)

/**
 * The card modes of the shelves that list without folding (sold from the backpack, for rent):
 * rows and thumbnails.
 */
fun autoShelfFoldModes(): List<ShelfFoldMode> = listOf(ShelfFoldMode.NORMAL, ShelfFoldMode.GRID)
