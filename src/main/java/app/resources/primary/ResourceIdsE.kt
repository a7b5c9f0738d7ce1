package app.resources.primary

import com.netease.buff.R

/**
 * Layouts under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsE {
    const val text_choice_item = R.layout.text_choice_item
}
