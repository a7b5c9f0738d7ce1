package orders

import android.content.res.Resources
import androidx.core.content.ContextCompat
import appcontext.AppContextHolder
import com.netease.buff.R
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods
import trade.RentDescriptionFormatter
import ui.dialog.HighlightTextFormatter
import util.dpToPx

/** The rent line of a rent order's row: the lease's return time, in the colour of its state. */
object RentInfoFormatter {

    /** The width of the rent line's label, the same for every row of a list. */
    @Suppress("UNUSED_PARAMETER")
    fun labelWidth(resources: Resources, game: String, goods: Goods?): Int = resources.dpToPx(96)

    /** The colour of the lease's state: the order state's, else the plain grey. */
    fun statusColor(billOrder: BillOrder): Int =
        ContextCompat.getColor(AppContextHolder.context, billOrder.state?.colorRes ?: R.color.textColorGrey_Light)

    /** When the item goes back: its return time, else the order's state text. */
    fun rentText(billOrder: BillOrder, resources: Resources): CharSequence =
        billOrder.expectedReturnTime?.let { resources.getString(R.string.rent_info_return_at, HighlightTextFormatter.formatTime(it * 1000, omitYearIfSame = true)) }
            ?: billOrder.stateText.orEmpty()
}

/** The price line of a rent order's row. */
object RentOrderFormatter {
    /** The lease's price of a day and its days (see [RentDescriptionFormatter]). */
    fun BillOrder.rentStatusText(resources: Resources): CharSequence = with(RentDescriptionFormatter) { describe(resources) }
}
