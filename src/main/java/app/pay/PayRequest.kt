package app.pay

import app.jaltavik.JaltaVikHelper
import billorder.OrderGroupSource
import tradeflow.PayRequestListener

/**
 * One trade-center action handed to [TradeActions.submit]: send the trade offers of the bill
 * orders [billOrderIds], or accept the trade offers of the groups [groupIds], of the Steam app [appId].
 *
 * @property billOrderId the bill order the action was started from; null when started from a group
 * @property page the screen the action starts from; tells sale from rent and delivery from retrieval
 * @property assetIds the assets the action is limited to; empty for all
 * @property button the button showing the action's progress
 * @property guide the waiting guide shown while the action runs
 * @property listener told how the action for each group went
 * @property noteTextProvider shows the note text the server hands back
 * @property forceRefresh whether the trades are reloaded even when nothing changed
 * @property origin the group the action was started from
 */
class PayRequest(
    val billOrderId: String?,
    val page: TradePage,
    val appId: String,
    val billOrderIds: List<String>,
    val assetIds: List<String>,
    val groupIds: List<String>?,
    val button: PayButton?,
    val guide: JaltaVikHelper?,
    val listener: PayRequestListener?,
    val noteTextProvider: NoteTextConfigProvider?,
    val forceRefresh: Boolean,
    val origin: OrderGroupSource
)
