package app.resources.secondary

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsH {
    const val countLine = R.color.count_line
    const val markerValueText = R.color.marker_value_text
    const val priceLine = R.color.price_line
    const val primary = R.color.primary
    const val purpleE = R.color.purple_e
}
