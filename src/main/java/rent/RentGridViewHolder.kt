package rent

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import app.goods.selling.BaseSellOrderViewHolder
import app.order.callback.OrderListener
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.lease.view.GoodsLeaseCardView
import com.netease.buff.market.lease.viewholder.GoodsLeaseCardViewGridsHelper
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import common.LeaseTextFormatter
import extensions.findLaunchable

/**
 * One rent order of the goods in the card mode of the rent tab: the asset card with the daily rent
 * and lease days. A tap opens the asset's detail page through [transferContract], which answers to
 * [launcher]; [listener] drops rented orders.
 */
class RentGridViewHolder(
    private val goods: MarketGoods,
    private val containerView: GoodsLeaseCardView,
    private val listener: OrderListener,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val gridsHelper: GoodsLeaseCardViewGridsHelper,
    private val launcher: ActivityResultLauncher<Intent>?
) : BaseSellOrderViewHolder(containerView) {

    private var data: SellOrder? = null

    init {
        containerView.setOnClickListener {
            val position = bindingAdapterPosition
            if (data != null && position != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                GoodsDetailRouter.open(containerView.context.findLaunchable(), data!!.assetInfo.assetId, transferContract, gameId = goods.game)
            }
        }
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item
        gridsHelper.applyGridSize(containerView)
        containerView.assetView.updateBasicInfo(item.assetInfo.assetId, item.goods?.iconUrl ?: goods.goodsInfo.iconUrl, item.assetInfo)
        val rentOrder = item.rentOrder ?: return
        LeaseTextFormatter.format(containerView.priceTextView, containerView.depositTextView, containerView.resources, rentOrder.durationText(), rentOrder.durationDays(), rentOrder.rentDays(), rentOrder.rentText())
        containerView.remarkTextView.visibility = View.GONE
    }
}
