package statsresources

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object ColorResources {
    const val headerTextColor = R.color.header_text_color
    const val selectedTextColor = R.color.selected_text_color
    const val summaryCountColor = R.color.summary_count_color
    const val summaryLabelColor = R.color.summary_label_color
    const val unselectedTextColor = R.color.unselected_text_color
}
