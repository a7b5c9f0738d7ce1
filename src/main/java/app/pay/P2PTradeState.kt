package app.pay

import android.widget.PopupWindow
import java.io.Closeable

/**
 * What a running Steam P2P trade flow knows: the step it is at, the page it started from and the
 * orders it trades, plus the popups it shows, so that later steps can close them.
 *
 * @property ids the bill orders the flow is about; the partner shown is the first one's
 * @property tradeIds the trades of those orders, in the same order
 * @property page the contract of the page the flow runs on, which knows its trades
 */
class P2PTradeState(
    val stage: P2PTradeStage,
    val tradePage: TradePage,
    val ids: List<String>,
    val tradeIds: List<String>,
    val page: Any?,
) {
    /** The popup the flow shows over the page, if any. */
    var popup: PopupWindow? = null

    /** The trade-partner info shown next to the offer, closed once the user confirmed it. */
    var infoPopup: Closeable? = null
}
