package com.netease.buff.store.shelf.fold

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
import app.market.request.SellingOrdersModeRequest
import app.paging.SelectionPolicy
import app.paging.TransferState
import app.ui2.ViewSlideAnimator
import assets.bindAssetView
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.databinding.StoreShelfSelectionBarBinding
import com.netease.buff.market.model.CancelSellOrderFoldItemContainer
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.CancelOrdersRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.store.shelf.SellOrderItemHolder
import delegates.viewLazy
import extensions.setOnClickWithDebounce
import extensions.withIO
import goodsstate.GoodsStateManager
import order.OrderMode
import router.ShelfRouter
import ui.dialog.DialogBuilderHelper

/**
 * The listings of one fold of the shelf (see [ShelfFoldDetailActivity.Companion.ShelfFoldItemDetailArgs])
 * as thumbnails. A tap picks or drops a listing; [ShelfFoldItemDetailViewModel] keeps the pick
 * (the whole fold less the dropped listings when the fold came picked whole, in card mode) and,
 * with the shelf's other picks, what the selection bar takes off sale or reprices.
 */
class ShelfFoldDetailFragment : ListFragment() {

    override val titleTextResId: Int = R.string.title_shelf_fold_detail
    override val emptyTextResId: Int = R.string.store_shelf_empty
    override val endedTextResId: Int = R.string.store_shelf_ended
    override val style: ListStyle = ListStyle.GRIDS
    override val showSelectionBar: Boolean = true

    private val viewModel: ShelfFoldItemDetailViewModel by viewModels()

    private val args: ShelfFoldDetailActivity.Companion.ShelfFoldItemDetailArgs
        get() = (requireActivity() as ShelfFoldDetailActivity).args

    private val selectionBarBinding by viewLazy {
        viewSelectionBar.removeAllViews()
        StoreShelfSelectionBarBinding.inflate(layoutInflater, viewSelectionBar, true)
    }

    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage = GoodsDetailRouter.GoodsPage.SHELF_OTHERS_FOLD_DETAIL

        override val transferState: TransferState<GoodsDetailItem>
            get() = GoodsDetailRouter.createTransferState(adapter, page, foldFilters(), steamId = args.sourceTag())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shelf's picks besides this fold; in card mode the fold's own card counts among them.
        val pageSelection = ShelfFoldDetailActivity.pageSelection.filter { args.cardMode() || it.foldId != args.foldItemId() }
        viewModel.loadArgs(args, pageSelection)
    }

    /** The shelf's filters narrowed to this fold. */
    private fun foldFilters(): Map<String, String> = viewModel.stringParams + ("fold_unique_key" to args.foldItemId())

    private fun loadedOrders(): List<SellOrder> = adapter.dataItems().filterIsInstance<SellOrder>()

    /** The listings picked among those loaded. */
    private fun pickedOrders(): List<SellOrder> = loadedOrders().filter { it.foldState.selected }

    /** The ids of the listings picked. */
    fun selectedIds(): List<String> = pickedOrders().map { it.id }

    /** The listings come with their tags prepared for the cards, as the shelf prepares its own. */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        bindAssetView(AssetView(requireContext(), initExpectedWidth = AssetView.getExpectedWidth(requireContext())),
            SellingOrdersModeRequest(startPage, pageSize, viewModel.searchKeyword, foldFilters(), autoMode = false, fold = false, steamId = args.sourceTag()).execute())

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as SellingOrdersResponse).page
        for (order in page.items) {
            val picked = viewModel.foldedPreviewInfos?.any { it.sellOrderId() == order.id }
            order.foldState.selected = if (viewModel.cardMode) picked ?: (viewModel.foldedOrderIds?.contains(order.id) != true) else picked == true
        }
        return page.pageInfo to page.items
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
        SellOrderItemHolder(AssetThumbView(parent.context), holderContract, transferContract, forFoldDetail = true, shelfType = ShelfRouter.Type.SELL)

    override fun initSelectionBar() {
        viewSelectionBar.setOnTouchListener { _, _ -> true }
        selectionBarBinding.selectPage.visibility = View.GONE
        selectionBarBinding.cancelOrders.setOnClickWithDebounce { confirmCancel() }
        selectionBarBinding.changePrice.setOnClickWithDebounce { changePrice() }
    }

    override fun onLoaded() {
        super.onLoaded()
        updateSelectionBar()
    }

    /** A listing was picked or dropped: the view model follows each loaded listing's pick. */
    override fun onSelectionUpdated(selected: Int, total: Int) {
        super.onSelectionUpdated(selected, total)
        loadedOrders().forEach { viewModel.updateSelection(it) }
        updateSelectionBar()
    }

    private fun updateSelectionBar() {
        val count = viewModel.countItems(pickedOrders())
        if (count <= 0) {
            ViewSlideAnimator.hideWithSlide(viewSelectionBar, View.GONE)
        } else {
            ViewSlideAnimator.showWithSlide(viewSelectionBar)
            selectionBarBinding.selectionText.text = SpannableStringBuilder("${viewModel.selectCount} / ${viewModel.totalCount}")
        }
    }

    /** Asks before taking the pick (and the shelf's other picks) off sale. */
    private fun confirmCancel() {
        val data = viewModel.prepareCancelOrders(pickedOrders())
        if (data.selectCount <= 0) return
        DialogBuilderHelper.builder(activity as BuffActivity)
            .title(if (data.selectCount <= 10) getString(R.string.store_shelf_cancel_confirm_title) else null)
            .message(if (data.selectCount <= 10) data.names else getString(R.string.store_shelf_cancel_confirm_count, data.selectCount))
            .positive(R.string.store_shelf_cancel_confirm) { _, _ ->
                selectionBarBinding.cancelOrders.loading()
                cancel(data)
            }
            .negative(R.string.store_shelf_cancel_dismiss, null)
            .cancelable(false)
            .show()
    }

    /**
     * Sends [data]: the single listings by id, the folds picked whole (their keys among the ids)
     * as fold items less the listings left out of them.
     */
    private fun cancel(data: ShelfFoldItemDetailViewModel.CancelOrdersData) = launchOnUI {
        val foldKeys = (ShelfFoldDetailActivity.pageSelection.mapNotNull { it.foldItemId() } + args.foldItemId()).toSet()
        val excluded = data.excludeSellOrderIdsInFoldItems.orEmpty().associateBy { it.foldItemId }
        val foldItems = data.orderIds.filter { it in foldKeys }.map { (excluded[it] ?: CancelSellOrderFoldItemContainer(it, emptyList())).toRequestItem() }
        val request = CancelOrdersRequest(CoreSettings.currentGame(), data.orderIds.filter { it !in foldKeys }, foldItems)
        when (val result = withIO { request.execute() }) {
            is MessageResult -> {
                toastLong(result.message)
                selectionBarBinding.cancelOrders.fail()
            }
            is OkResult -> {
                selectionBarBinding.cancelOrders.done()
                toastLong(getString(R.string.store_shelf_cancel_success, data.selectCount))
                // The shelf reloads on this, and so does this page.
                GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY, GoodsStateManager.Source.SHELF_MANUAL)
                ShelfFoldDetailActivity.pageSelection = emptyList()
                activity?.finish()
            }
        }
    }

    /** Opens the price change of the pick (and the shelf's other picks). */
    private fun changePrice() = launchOnUI {
        val infos = viewModel.buildPreviewSellOrderInfos(pickedOrders())
        if (infos.isEmpty()) return@launchOnUI
        selectionBarBinding.changePrice.loading()
        ListingCreationRouter.launchChangePricesForListingPreviewRequestSellOrderInfos(
            this@ShelfFoldDetailFragment, CoreSettings.currentGame(), OrderMode.MANUAL, null, infos,
            { message ->
                toastLong(message)
                selectionBarBinding.changePrice.fail()
            },
            { selectionBarBinding.changePrice.done() },
            singleOrder = infos.size == 1, melnoTec = false, type = ListingCreationRouter.ListingType.CHANGE_PRICE_SELL, steamId = args.sourceTag(),
        )
    }
}
