package app.trade.state

import android.content.Context
import app.pay.PayLifeHost
import app.pay.PayScene
import kotlinx.coroutines.CoroutineScope
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayInfo as PriceInfo
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * lifeHost is the only constructor property that can be reassigned after creation; the rest stay
 * fixed for the life of this object.
 */
data class PayStateBasicData(var lifeHost: PayLifeHost,
                             val context: Context,
                             val scope: CoroutineScope,
                             val price: String,
                             val gameId: String,
                             val scene: PayScene,
                             val launcher: ActivityLaunchable
) {
    /**
     * Properties declared in the body are left out of equals, hashCode, toString and copy(), so a
     * copy() starts them at their initial values again.
     */
    var preCheckData: PayPreCheckResponse.Data? = null
        internal set
    var paymentId: String? = null
        internal set
    var stateListener: PayPageData? = null
        internal set
    var paymentLauncher: ((context: Context, launcher: ActivityLaunchable, onSuccess: () -> Unit) -> Unit)? = null
        internal set
    var splitPayInfo: SplitPayInfo? = null
        internal set
    var token: String? = null
        internal set
    var priceInfo: PriceInfo? = null
        internal set
    var currencyCode: String? = null
        internal set
    var splitPayEnabled: Boolean = false
        internal set
    var selectedChannel: PayMethodInfo.ChannelValue? = null
        internal set
    /** The bill order an external payment paid, for the scenes that follow it up. */
    var billOrder: BillOrder? = null
        internal set
    /**
     * orderTitle and payFlowActive start empty; the flow's starters set them after building this
     * object.
     */
    var orderTitle: String? = null
        internal set
    var payFlowActive: Boolean = false
        internal set
    /** The Steam account the purchase is for, set once the buyer's Steam id is known. */
    var steamId: String? = null
        internal set
}
