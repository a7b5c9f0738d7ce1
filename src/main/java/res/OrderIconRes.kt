package res

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object OrderIconRes {
    const val normalColor = R.color.normal_color
    const val priceColor = R.color.price_color
    const val rentColor = R.color.rent_color
    const val sellHighlight = R.color.sell_highlight
    const val urgentColor = R.color.urgent_color
}
