package app.listing.router

import android.content.ComponentName
import android.content.Intent
import androidx.core.os.bundleOf
import com.netease.buff.buyOrder.ui.marketGoods.MarketSingleGoodsBuyingFragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.MarketGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.flow.MutableSharedFlow
import ui.dialog.FormEncoder
import java.io.Serializable

/**
 * Opens the buy-order screens: creating a buy order on a goods or changing its price, the detail
 * of one buy order, the buy-order settings, and the goods page tab listing a goods' buy orders.
 * A created buy order is announced on [channel].
 */
object BuyOrderRouter {

    private const val CREATION_ACTIVITY = "com.netease.buff.buyOrder.ui.BuyOrderActivity"
    private const val DETAIL_ACTIVITY = "com.netease.buff.buyOrder.ui.BuyOrderDetailActivity"
    private const val SETTINGS_ACTIVITY = "com.netease.buff.buyOrder.ui.BuyOrdersSettingActivity"

    /** What the buy-order screen does: create a buy order, or change the price of [Args.buyOrderJson]'s. */
    enum class Mode {
        CREATE, CHANGE_PRICE
    }

    /** Which kind of buy order was created, for screens that wait on it. */
    data class OptionTypeEvent(val goodsId: String, val game: String, val buyOrderId: String? = null)

    /** What [channel] carries. */
    data class EventWrapper(val event: OptionTypeEvent)

    /** Buy orders created; nothing is replayed to later collectors. */
    val channel: MutableSharedFlow<EventWrapper> = EventChannelFactory()

    /** The buy-order screen's arguments; the buy order to change crosses as JSON. */
    data class Args(
        val goodsId: String,
        val game: String,
        val specificTags: List<BuyOrder.SpecificTag> = emptyList(),
        val mode: Mode = Mode.CREATE,
        val buyOrderJson: String? = null
    ) : Serializable {
        val buyOrder: BuyOrder?
            get() = buyOrderJson?.let { FormEncoder.json.fromJson(it, BuyOrder::class.java, false, false) as? BuyOrder }
    }

    /** The goods of the buy-orders tab, as [MarketGoods.toJsonBytes] gives it. */
    class GoodsParams(private val goodsBytes: ByteArray) : Serializable {
        fun bytes(): ByteArray = goodsBytes
    }

    data class DetailArgs(val id: String, val game: String) : Serializable

    private fun intentOf(launchable: ActivityLaunchable, className: String, args: Serializable?): Intent = Intent().apply {
        component = ComponentName(launchable.launchableContext, className)
        args?.let { putExtra("_arg", it) }
    }

    /** Opens the buy-order screen for [goodsId]; [order] is the buy order whose price changes. */
    fun startBuyOrder(
        launchable: ActivityLaunchable, goodsId: String, game: String, specificTags: List<BuyOrder.SpecificTag> = emptyList(),
        mode: Mode = Mode.CREATE, order: BuyOrder? = null, requestCode: Int? = null
    ) {
        val orderJson = order?.let { FormEncoder.json.moshi.adapter(BuyOrder::class.java).toJson(it) }
        launchable.startLaunchableActivity(intentOf(launchable, CREATION_ACTIVITY, Args(goodsId, game, specificTags, mode, orderJson)), requestCode)
    }

    /** Opens the detail of the buy order [id]. */
    fun startBuyOrderDetail(launchable: ActivityLaunchable, id: String, game: String, requestCode: Int? = null) {
        launchable.startLaunchableActivity(intentOf(launchable, DETAIL_ACTIVITY, DetailArgs(id, game)), requestCode)
    }

    /** Opens the buy-order settings. */
    fun startBuyOrderSettings(launchable: ActivityLaunchable) {
        launchable.startLaunchableActivity(intentOf(launchable, SETTINGS_ACTIVITY, null), null)
    }

    /** The goods page tab that lists the buy orders on [goods]. */
    fun buyOrders(goods: MarketGoods): BaseFragment = MarketSingleGoodsBuyingFragment().apply {
        arguments = bundleOf("_arg" to GoodsParams(goods.toJsonBytes()))
    }
}
