package sellingview

import com.netease.buff.listing.creation.ui.BargainPriceDialog

/**
 * The bargain setting of all the panel's items: the bulk bargain dialog ([BargainPriceDialog]),
 * whose result reaches the screen through [Callback].
 */
object BargainPanel {
    /** [BargainPriceDialog.ResultCallback] under the name the selling screen's listener gives it. */
    interface Callback : BargainPriceDialog.ResultCallback {
        fun onNoMoreBargainChanged(noMoreBargain: Boolean, reservedPriceRatio: Double?)

        override fun onResult(noMoreBargain: Boolean, reservedPriceRatio: Double?) = onNoMoreBargainChanged(noMoreBargain, reservedPriceRatio)
    }
}
