/*
 * A pager tab listing the package sell orders on sale that hold one goods. The goods come from the
 * arguments as JSON bytes, as in the other goods tabs. Pages come from
 * MarketGoodsSellOrderRequest, which also carries the adapter's footer params. Each row is a
 * SellOrderViewHolder on a full-width goods view, and it is given transferContract for opening the
 * detail page.
 */
package app.goods.tabs

import android.os.Bundle
import android.view.ViewGroup
import app.goods.selling.SellOrderViewHolder
import app.market.request.MarketGoodsSellOrderRequest
import app.paging.SelectionPolicy
import app.paging.TransferState
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import order.OrderType
import ui.dialog.FormEncoder

/**
 * The packages tab of the goods page: the package deals on sale that hold the goods; a tap on a
 * row's item opens its detail page.
 */
class GoodsPackageSellingFragment : ListFragment() {

    companion object {
        private const val ARG_GOODS = "goods"

        fun newInstance(goods: MarketGoods): GoodsPackageSellingFragment = GoodsPackageSellingFragment().apply {
            arguments = Bundle().apply { putByteArray(ARG_GOODS, goods.toJsonBytes()) }
        }
    }

    /**
     * Decoded on first use; both !! throw when the arguments lack the bytes or they do not decode.
     */
    private val goods: MarketGoods by lazy { MarketGoods.fromJsonBytes(requireArguments().getByteArray(ARG_GOODS)!!)!! }

    override val titleTextResId: Int = R.string.market_goods_tab_pack_selling

    override val emptyTextResId: Int = R.string.page_list_no_goods

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    override val basePageSize: Int = 24

    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage = GoodsDetailRouter.GoodsPage.MARKET_SELLING

        // A getter, so each read builds a new state from the adapter's current footer params.
        // toMutableMap copies that map, so adding game and goods_id leaves the adapter's own
        // params unchanged.
        override val transferState: TransferState<GoodsDetailItem>
            get() = GoodsDetailRouter.createTransferState(
                adapter, page,
                adapter.footerParams.toMutableMap().apply {
                    put("game", goods.game)
                    put("goods_id", goods.id)
                },
                goods = FormEncoder.encode(goods.goods)
            )
    }

    /**
     * Sell orders of the package-selling kind, not detailed, with the adapter's footer params sent
     * along with the page.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? = MarketGoodsSellOrderRequest(
        goods.game, goods.id, startPage, pageSize, adapter.footerParams,
        orderType = OrderType.SELL,
        detailed = false,
        order = MarketGoodsSellOrderRequest.Type.PACKAGE_SELLING
    ).fetch()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): SellOrderViewHolder =
        SellOrderViewHolder(goods, GoodsItemFullWidthView(parent.context), transferContract)
}
