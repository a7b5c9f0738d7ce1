/*
 * Shows one sell order as a MelnoTecView row, and tapping it opens the goods detail pager over
 * every asset in the order's package. adjustRowLayout runs once at construction and again on each
 * render, before bind fills the row. showCD and addPayMethods are passed straight to bind, and
 * originPage tags each detail item built on tap.
 */
package melnotec

import origin.OriginPage
import com.netease.buff.market.model.SellOrder
import com.netease.buff.package_deal.ui.MelnoTecView
import app.paging.PagingViewHolder
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import utils.getActivityLaunchable
import extensions.onClick

class MelnoTecViewHolder(private val view: MelnoTecView, private val adjustRowLayout: (MelnoTecView) -> Unit, private val showCD: Boolean = false, private val originPage: OriginPage, private val addPayMethods: Boolean): PagingViewHolder<SellOrder>(view) {

    private lateinit var data: SellOrder

    init {
        view.onClick {
            val orderId = data.id
            // An order with no goods does nothing on tap, since the game id comes from the goods.
            val goods = data.goods ?: return@onClick

            // Opens the goods detail pager over the package's assets, each tied to this order.
            GoodsDetailRouter.open(
                view.context.getActivityLaunchable(),
                assetId = null,
                items = data.packageAssets.map { GoodsDetailItem.fromMelnoTecDetail(it, originPage, originPage.value, orderId) },
                gameId = goods.game
            )
        }

        adjustRowLayout(view)
    }

    override fun render(dataPosition: Int, item: SellOrder) {
        data = item

        adjustRowLayout(view)

        view.bind(item, showCD, addPayMethods)
    }
}
