package app.market.auction

import android.content.Context
import android.content.res.Resources
import android.text.SpannableStringBuilder
import app.like.formatDefaultCurrency
import com.netease.buff.R
import ui.dialog.HighlightTextFormatter

/** The texts of an auction row: the time left and the bids with their price range. */
object AuctionTextFormatter {

    /**
     * The time left until [deadlineMillis] (epoch milliseconds) as "hh:mm:ss"; empty once it has
     * passed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatCountdown(context: Context, deadlineMillis: Long): CharSequence {
        val remaining = deadlineMillis - System.currentTimeMillis()
        return if (remaining > 0) HighlightTextFormatter.formatCountdown(remaining) else ""
    }

    /**
     * The number of bids ([count]), then the prices from [minPrice] up to [maxPrice]; without a
     * [maxPrice] only [minPrice] is shown.
     */
    fun formatPrices(res: Resources, count: Int, minPrice: Double, maxPrice: Double?): CharSequence =
        SpannableStringBuilder().apply {
            append(res.getString(R.string.auction_count_format, count.toString()))
            append("  ")
            append(formatDefaultCurrency(minPrice))
            if (maxPrice != null) {
                append(" - ")
                append(formatDefaultCurrency(maxPrice))
            }
        }
}
