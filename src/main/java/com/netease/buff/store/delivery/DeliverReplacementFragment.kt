/*
 * Shows the assets that can replace the one in a bill order, lets the user pick one in a grid, and
 * then delivers it. The bill order id comes from the fragment arguments; performRequest loads the
 * replaceable assets, and parseResponse stores the goods and bill order and fills the header view
 * placed in the search bar slot. Holders render each asset and toggle selection through the
 * SelectionPolicy, and each toggle refreshes the selection bar. The deliver button runs
 * replaceAsset, which sends a replace request and then a delivery request in that order and, on
 * success, marks the delivery pages dirty, sends the trade center broadcast and finishes the
 * activity.
 */
package com.netease.buff.store.delivery

import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.R
import com.netease.buff.databinding.StoreDeliveryReplacementSelectionBarBinding
import storerequests.DeliveryResponse
import com.netease.buff.store.network.response.ReplaceableAssetsResponse
import delegates.viewBinding
import routes.DialogRoutes
import extensions.asLaunchable
import extensions.color
import extensions.gone
import extensions.invisible
import extensions.fitNavigationBar
import extensions.launchOnUI
import extensions.onClick
import extensions.show
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import refresh.RefreshManager
import storerequests.DeliveryRequest
import requests.GetReplaceableAssetsRequest
import requests.ReplaceAssetRequest
import origin.OriginPage
import kotlinx.coroutines.delay
import display.ScreenUtils
import app.endpoints.OkResult

internal class DeliverReplacementFragment: ListFragment() {

    companion object {

        /**
         * The id is stored under key "b", the same key billOrderId reads, so a fragment created
         * any other way throws on first access to billOrderId.
         */
        fun newInstance(billOrderId: String): DeliverReplacementFragment {
            return DeliverReplacementFragment().apply {
                arguments = bundleOf("b" to billOrderId)
            }
        }
    }

    override val titleTextResId: Int = R.string.store_delivery_replacement_title

    override val emptyTextResId: Int = R.string.replacement_noData

    override val endedTextResId: Int = R.string.replacement_goodsEnded

    override val hasToolbar: Boolean = true

    override val style: ListStyle  = ListStyle.GRIDS

    override val multiPage: Boolean = false

    override val inPager: Boolean = false

    override val showSelectionBar: Boolean = true

    override val hasSearchBar: Boolean = true

    private val billOrderId by lazy {
        requireArguments().getString("b")!!
    }

    /**
     * Both lateinit fields are set only in parseResponse, so replaceAsset, bind and the priced
     * branch of updateSelectionBar must not run before the first successful load.
     */
    private lateinit var goods: Goods

    private lateinit var billOrder: BillOrder

    /**
     * A goods summary shown in the search bar container instead of a search field; it is built
     * once and stays hidden until updateBillOrder shows it.
     */
    private val goodsItemView by lazy {
        GoodsItemFullWidthView(requireContext()).apply {
            setBackgroundColor(color(R.color.background))
            clipToOutline = true
            stateListAnimator = null
            elevation = 0f
        }
    }

    /**
     * Screen width minus one margin is split by gridSpan, and each cell loses one more margin;
     * with a 1080 px screen, a 24 px margin and a span of 3 this is (1080 - 24) / 3 - 24 = 328 px,
     * using integer division.
     */
    private val itemWidth by lazy {
        val availableWidth = ScreenUtils.screenWidth(requireContext()) - resources.getDimensionPixelSize(R.dimen.margin_primary)
        availableWidth / gridSpan - resources.getDimensionPixelSize(R.dimen.margin_primary)
    }

    /**
     * Default children of the selection bar are cleared first, so this layout is the only content
     * inflated into it.
     */
    private val selectionBarBinding: StoreDeliveryReplacementSelectionBarBinding by viewBinding {
        val selectionBar = viewSelectionBar
        selectionBar.removeAllViews()
        StoreDeliveryReplacementSelectionBarBinding.inflate(layoutInflater, selectionBar, true)
    }

    /**
     * Set only after a replacement succeeds, so a retry with the same asset after a failed
     * delivery reaches the delivery step again.
     */
    private var pendingAssetId = ""

    /**
     * Selection is limited to one asset: nothing can be selected while another item is checked, so
     * the user must uncheck first.
     */
    override fun isItemSelectable(item: Any): Boolean {
        return adapter.selectedItems().isEmpty()
    }

    /**
     * The bar depends on the adapter size and the selection, so it is refreshed after every load.
     */
    override fun onLoaded() {
        super.onLoaded()
        updateSelectionBar()
    }

    /**
     * Goods are copied onto the bill order before updateBillOrder, because the header reads the
     * icon and name from billOrder.goods; the list itself is parsed by the superclass.
     */
    override fun parseResponse(result: OkResult<*>) : Pair<*, *> {
        val response = result.data as ReplaceableAssetsResponse
        goods = response.data.goods
        val billOrder = response.data.billOrder
        this.billOrder = billOrder
        billOrder.goods = response.data.goods
        updateBillOrder(billOrder)
        return super.parseResponse(result)
    }

    /**
     * Paging arguments are ignored: multiPage is false, so one request returns every replaceable
     * asset.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<ReplaceableAssetsResponse> {
        val request = GetReplaceableAssetsRequest(billOrderId)
        return request.execute()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<Inventory> {
        return DataViewHolder(AssetView(parent.context, null, 0, itemWidth), holderContract)
    }

    /**
     * A null goods gives a null icon URL and an empty name.
     */
    private fun updateBillOrder(billOrder: BillOrder) {
        goodsItemView.setIcon(billOrder.goods?.iconUrl)
        goodsItemView.setName(billOrder.goods?.name ?: "")
        goodsItemView.setStateText(billOrder.stateText, color(R.color.warning))
        goodsItemView.show()
    }

    override fun initSearchBar() {
        viewSearchBarContainer.removeAllViews()
        viewSearchBarContainer.addView(goodsItemView)
        goodsItemView.gone()
    }

    /**
     * The deliver button acts on the first selected item only, which is the single selection
     * allowed; the container starts invisible until updateSelectionBar shows it after loading.
     */
    override fun initSelectionBar() {
        super.initSelectionBar()
        selectionBarBinding.deliver.onClick {
            val item = adapter.selectedItems().getOrNull(0) as? Inventory ?: return@onClick
            selectionBarBinding.deliver.loading()
            replaceAsset(item.assetId)
        }
        viewSelectionBar.fitNavigationBar()
        selectionBarBinding.container.invisible()
    }

    /**
     * Runs on a worker; any error is shown on the UI thread, where the button also leaves its
     * loading state so the user can try again.
     */
    private fun replaceAsset(assetId: String) = launchOnWorkers {
        val request: ApiRequest<BasicJsonResponse> = ReplaceAssetRequest(billOrder.id, assetId)
        val result = request.execute()
        // When takes the first matching branch, so the BusinessError case is checked before the
        // general MessageResult case.
        val error = when (result) {
            is MessageResult.BusinessError -> {
                // "Asset Selling" is not an error when the same asset was already replaced
                if (result.code == "Asset Selling" && pendingAssetId == assetId) {
                    null
                } else {
                    result.message
                }
            }
            is MessageResult -> result.message
            is OkResult -> null
        }
        if (error != null) {
            launchOnUI {
                selectionBarBinding.deliver.revertLoading()
                toastLong(error)
            }
            return@launchOnWorkers
        }
        // Recorded before delivery so a retry after a failed delivery is not stopped by the
        // replacement already made.
        pendingAssetId = assetId
        // Delivery uses the bill order id from the arguments and the game of the goods loaded in
        // parseResponse.
        val deliverRequest: ApiRequest<DeliveryResponse> = DeliveryRequest(goods.game, listOf(billOrderId))
        val deliverResult = deliverRequest.execute()
        launchOnUI {
            if (deliverResult is MessageResult) {
                selectionBarBinding.deliver.revertLoading()
                toastLong(deliverResult.message)
            } else if (deliverResult is OkResult) {
                // The answer lists the offered assets, not the trade: the trade center opened
                // below loads the new trade itself.
                RefreshManager.markDirty(RefreshManager.Page.DELIVERY, RefreshManager.Page.DELIVERY_RENT)
                MainActivity.sendOpenTradeCenterBroadcast()
                selectionBarBinding.deliver.success()
                // The success state stays visible for 600 ms before the activity closes.
                delay(600L)
                activity.finish()
            }
        }
    }

    /**
     * The bar is shown only when there is at least one asset; without a selection the price reads
     * "-" and delivery is disabled.
     */
    private fun updateSelectionBar() {
        if (adapter.size > 0) {
            selectionBarBinding.root.show()
            selectionBarBinding.container.show()
        } else {
            selectionBarBinding.root.gone()
            selectionBarBinding.container.gone()
        }
        if (adapter.selectedItems().isEmpty()) {
            selectionBarBinding.priceText.text = "-"
            selectionBarBinding.deliver.isEnabled = false
        } else {
            selectionBarBinding.priceText.text = billOrder.priceText
            selectionBarBinding.deliver.isEnabled = true
        }
    }

    /**
     * Rebinds each asset from the selection policy, since recycled holders would otherwise keep a
     * stale checked state.
     */
    private inner class DataViewHolder(val assetView: AssetView, val contract: SelectionPolicy) : PagingViewHolder<Inventory>(assetView) {

        override fun bind(dataPosition: Int, item: Inventory) {
            assetView.loadIcon(item.appId, item.iconUrl, item.assetInfo)
            assetView.nameText = item.name
            assetView.priceText = billOrder.priceText
            assetView.loadAsset(item.assetInfo, keyChainsIsCharm = false)
            assetView.checked = contract.isSelected(dataPosition)
            // A tap on the icon toggles selection, while a tap elsewhere on the view opens the
            // goods detail.
            DialogRoutes.bindAssetClick(assetView.iconView, item.assetInfo, { onCheckClick(dataPosition) }, enabled = true)
            DialogRoutes.bindAssetClick(assetView, item.assetInfo, { onDetailClick(item) }, enabled = true)
        }

        private fun onDetailClick(item: Inventory) {
            GoodsDetailRouter.open(assetView.context.asLaunchable(),
                assetId = item.assetId,
                items = listOf(
                    GoodsDetailItem(
                        goodsId = item.assetInfo.goodsId,
                        assetInfo = item.assetInfo,
                        originPage = OriginPage.STORE,
                        showPurchasePrice = false
                    )
                )
            )
        }

        /**
         * Unchecking always works; checking works only when isItemSelectable allows it, so a
         * second pick while one is checked leaves the view as it is.
         */
        private fun onCheckClick(dataPosition: Int) {
            if (contract.isSelected(dataPosition)) {
                assetView.checked = false
                contract.setSelected(dataPosition, false)
            } else if (contract.isItemSelectable(dataPosition)) {
                assetView.checked = true
                contract.setSelected(dataPosition, true)
            }
            updateSelectionBar()
        }
    }
}
