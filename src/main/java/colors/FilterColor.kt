package colors

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object FilterColor {
    const val filterActive = R.color.filter_active
    const val periodDisabledBackground = R.color.period_disabled_background
    const val periodSelectedBackground = R.color.period_selected_background
    const val textPrimary = R.color.text_primary
    const val textSecondary = R.color.text_secondary
}
