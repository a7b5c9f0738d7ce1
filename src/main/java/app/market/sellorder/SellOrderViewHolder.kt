/*
 * Binds one sell order of a single market goods into a full-width goods row and turns the row's
 * action button into a customize entry that adds the order's asset to the contract state. The init
 * block wires the button once per holder, with a width cached in the companion array so that only
 * the first holder measures it. bind then stores the order in data and fills in the icon, price,
 * note, labels, seller and asset fields. The click handler reads data, so bind must run before any
 * click, or the lateinit read throws.
 */
package app.market.sellorder

import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingItemBinder
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import features.AppFeatureFlags
import origin.OriginPage
import com.netease.buff.R
import bramedor.contract.BrameDorContractState
import util.clicked
import extensions.color
import extensions.drawable
import util.getString
import extensions.hide
import util.lazyValue
import util.measureTextWidth
import extensions.show
import kotlin.math.roundToInt

class SellOrderViewHolder(private val containerView: GoodsItemFullWidthView, private val goods: MarketGoods) : RecyclerView.ViewHolder(containerView), PagingItemBinder<SellOrder> {

    /**
     * Set by bind and read by the click handler, so a recycled holder always acts on the order it
     * currently shows.
     */
    private lateinit var data: SellOrder

    init {
        // The action button width is measured once and shared by all holders
        val actionButtonWidth = unsetOffsets[0].let { cached ->
            if (cached < 0) {
                val newWidth = containerView.measureActionButtonWidth(
                    measureTextWidth(R.string.customize).roundToInt(),
                    measureTextWidth(R.string.customize).roundToInt()
                )
                unsetOffsets[0] = newWidth
                newWidth
            } else {
                cached
            }
        }
        containerView.actionButton.apply {
            clicked {
                openCustomizeDialog(data)
            }
            val text = getString(R.string.customize)
            this.text = text
            layoutParams.width = actionButtonWidth
            // Reassigning the same params object lets the view apply the changed width, which
            // mutating the width field alone does not do.
            layoutParams = layoutParams
        }
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        this.data = item
        containerView.apply {
            setIcon(goods.goodsInfo.iconUrl, goods.appId, item.assetInfo, true)
            setPrice(item.price, item.originalPrice)
            val it = item.note
            // With no note, null text is passed; a note without its own color falls back to
            // note_default.
            setNote(it?.text, it?.color ?: color(R.color.note_default), drawable(R.drawable.note_background))
            setLabels(item.labels)
            setUser(item.user, true, false, true)
            setSellerInfo(item.userId, item.user?.badge, item.user?.nickname)
            // Both buttons are set on every bind, so a recycled row never keeps another state of
            // the primary or light button.
            containerView.actionButton.show()
            containerView.actionButtonLight.hide()
            setAssetDetails(item.appId, item.assetInfo, showFloat = true, description = item.stateText)
            setAssetExtras(
                item.assetInfo,
                showPattern = false,
                extras = item.extras,
                fromSellingList = true,
                originPage = OriginPage.SELLING_LIST
            )
        }
    }

    private fun openCustomizeDialog(sellOrder: SellOrder) {
        val context = containerView.context
        // The cast assumes the row lives in a BuffActivity, and adding only happens inside the
        // requireLogin callback.
        AppFeatureFlags.requireLogin(context as BuffActivity) {
            val fromSellOrder = CustomizeGoods.fromGoods(goods, sellOrder.assetInfo.assetId, BrameDorContractState.floatMode, sellOrder.assetInfo.paintWear)
            // The goods built from this order's asset id, the current float mode and its paint
            // wear are added only when canAddGoods accepts them.
            if (BrameDorContractState.canAddGoods(containerView.context, fromSellOrder)) {
                BrameDorContractState.tryAddGoods(containerView.context, fromSellOrder)
            }
        }
    }

    companion object {
        /**
         * A single-slot array shared by all holders: the cached button width, or -1 before the
         * first measurement.
         */
        private val unsetOffsets: IntArray by lazyValue { intArrayOf(-1) }
    }
}
