package searchfilter

import app.market.filterconfig.PaintWearRange
import appcontext.AppContextHolder
import com.netease.buff.R
import com.netease.buff.market.search.model.Choice
import java.math.BigDecimal
import java.util.Locale

/**
 * Builds the preset rows of the paint wear page (group "paint_wear_range_helper"). A row's value
 * is its two bounds joined by a comma, without trailing zeros ("0.07,0.15"; "-1,-1" for no
 * limit), which is how the filter helper looks the rows up.
 */
object PaintWearChoiceFactory {

    /**
     * The row is labelled [name], or else by its bounds with [decimalPlaces] decimals (as few as
     * the bound needs when null).
     */
    fun create(min: Double, max: Double, name: String?, decimalPlaces: Int?): Choice {
        val label = name ?: AppContextHolder.get().getString(R.string.theme_paint_wear_range_format, format(min, decimalPlaces), format(max, decimalPlaces))
        return Choice(label, "${plain(min)},${plain(max)}")
    }

    private fun plain(value: Double): String = BigDecimal(value.toString()).stripTrailingZeros().toPlainString()

    private fun format(value: Double, decimalPlaces: Int?): String =
        if (decimalPlaces == null) PaintWearRange.formatWear(value) else String.format(Locale.US, "%.${decimalPlaces}f", value)
}
