package app.resources.primary

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsF {
    const val confirmButtonText = R.string.confirm_button_text
    const val maxSelectionReached = R.string.max_selection_reached
    const val pickerTitle = R.string.picker_title
    const val startAfterEnd = R.string.start_after_end
    const val tagSearchEmpty = R.string.tag_search_empty
    const val tagSearchEnded = R.string.tag_search_ended
    const val tagSearchTitle = R.string.tag_search_title
    const val timeOutOfRange = R.string.time_out_of_range
}
