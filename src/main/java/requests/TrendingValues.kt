package requests

import appcontext.AppContextHolder
import com.netease.buff.R

/** The kinds of value the trending boards rank goods by. */
object TrendingValues {

    /** A price move as a percentage or as an amount of money; [value] is the query value. */
    enum class TrendingValueType(val value: String, private val labelResId: Int) {
        PERCENTAGE("percentage", R.string.trending_value_percentage),
        AMOUNT("amount", R.string.trending_value_amount);

        /** The text the type selector shows. */
        val label: String get() = AppContextHolder.get().getString(labelResId)
    }
}
