package res

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object PlaceholderRes {
    const val editIcon = R.drawable.edit_icon
    const val emptySlotIcon = R.drawable.empty_slot_icon
    const val picPlaceholder = R.drawable.pic_placeholder
}
