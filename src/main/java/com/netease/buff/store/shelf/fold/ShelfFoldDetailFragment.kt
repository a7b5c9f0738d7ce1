package com.netease.buff.store.shelf.fold

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.market.request.SellingOrdersModeRequest
import app.paging.SelectionPolicy
import app.paging.TransferState
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.store.shelf.SellOrderItemHolder
import router.ShelfRouter

/**
 * The listings of one fold of the shelf (see [ShelfFoldDetailActivity.Args]) as thumbnails; a tap
 * picks or drops a listing. The listings picked before come picked.
 */
class ShelfFoldDetailFragment : ListFragment() {

    override val titleTextResId: Int = R.string.title_shelf_fold_detail
    override val emptyTextResId: Int = R.string.store_shelf_empty
    override val endedTextResId: Int = R.string.store_shelf_ended
    override val style: ListStyle = ListStyle.GRIDS

    private val args: ShelfFoldDetailActivity.Args
        get() = (requireActivity() as ShelfFoldDetailActivity).args

    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage = GoodsDetailRouter.GoodsPage.SHELF_OTHERS_FOLD_DETAIL

        override val transferState: TransferState<GoodsDetailItem>
            get() = GoodsDetailRouter.createTransferState(adapter, page, foldFilters(), steamId = args.steamId)
    }

    /** The shelf's filters narrowed to this fold. */
    private fun foldFilters(): Map<String, String> = args.filters + ("fold_unique_key" to args.foldId)

    /** The ids of the listings picked. */
    fun selectedIds(): List<String> =
        adapter.items.filterIsInstance<SellOrder>().filter { it.foldState.selected }.map { it.id }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        SellingOrdersModeRequest(startPage, pageSize, args.searchText, foldFilters(), autoMode = false, fold = false, steamId = args.steamId).execute()

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as SellingOrdersResponse).page
        val picked = args.pickedIds
        for (order in page.items) {
            order.foldState.selected = if (picked.isEmpty()) args.selected else order.id in picked
        }
        return page.pageInfo to page.items
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
        SellOrderItemHolder(AssetThumbView(parent.context), holderContract, transferContract, forFoldDetail = true, shelfType = ShelfRouter.Type.SELL)
}
