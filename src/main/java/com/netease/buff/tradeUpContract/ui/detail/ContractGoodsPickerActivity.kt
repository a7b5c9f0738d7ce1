/*
 * Two pickers that read the contract from BrameDorContractState and hear back through
 * BrameDorContractNotifier. The activity hosts either ContractInventoryPickerFragment or a
 * three-column grid of OutcomeOptionsAdapter cards, and registers a listener that closes it with
 * RESULT_OK once the notifier reports an added goods or a selected outcome. That listener is added
 * in onCreate and must be removed in onDestroy. The fragment pages the CS2 inventory through
 * FilteredInventoryRequest and renders each item as an InventoryItemHolder sized to the grid.
 */
package com.netease.buff.tradeUpContract.ui.detail

import android.content.Intent
import android.os.Bundle
import app.bramedor.selector.InventoryItemHolder
import app.endpoints.OkResult
import app.market.request.FilteredInventoryRequest
import app.paging.SelectionPolicy
import bramedor.contract.BrameDorContractNotifier
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.widget.view.EditableAssetView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bramedor.contract.BrameDorContractState
import extensions.loadImage
import price.PriceFormatter
import util.dpToPx
import display.ScreenUtils

/**
 * Picks an ingredient for the contract being edited ([bramedor.contract.BrameDorContractState]):
 * the user's CS2 inventory ([ContractInventoryPickerFragment]); a tap on an item's icon adds it,
 * and the screen closes once it was added. Asked for an outcome, it lists the contract's possible
 * outcomes instead; a tap picks one.
 */
class ContractGoodsPickerActivity : BuffActivity() {

    companion object {
        private const val EXTRA_INGREDIENT = "ingredient"

        /** Opens the picker; [isIngredient] tells an ingredient from an outcome. */
        fun start(launchable: ActivityLaunchable, isIngredient: Boolean, requestCode: Int? = null) {
            val intent = Intent(launchable.launchableContext, ContractGoodsPickerActivity::class.java)
                .putExtra(EXTRA_INGREDIENT, isIngredient)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    /**
     * Both callbacks end the same way, since onOutcomesSelected forwards to onGoodsAdded. Any such
     * event reported while this screen is registered closes it.
     */
    private val contractListener = object : BrameDorContractNotifier.Listener {
        override fun onGoodsAdded(goods: CustomizeGoods) {
            setResult(RESULT_OK)
            finish()
        }

        override fun onOutcomesSelected(assetId: String, goods: CustomizeGoods) = onGoodsAdded(goods)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra defaults to true, so an intent without the flag opens the inventory.
        if (intent.getBooleanExtra(EXTRA_INGREDIENT, true)) {
            setContentFragment(savedInstanceState) { ContractInventoryPickerFragment() }
        } else {
            setContentView(RecyclerView(this).apply {
                layoutManager = GridLayoutManager(context, 3)
                // outcomeOptions is read once, when the screen is created; the adapter keeps that
                // list and never refreshes it.
                adapter = OutcomeOptionsAdapter(BrameDorContractState.outcomeOptions)
            })
        }
        // Registered after the content is set, and removed in onDestroy before super.
        BrameDorContractNotifier.addListener(contractListener)
    }

    override fun onDestroy() {
        BrameDorContractNotifier.removeListener(contractListener)
        super.onDestroy()
    }
}

/** The possible outcomes of the contract as cards; a tap picks one ([BrameDorContractNotifier.notifyOutcomesSelected]). */
private class OutcomeOptionsAdapter(private val options: List<CustomizeGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = options.size

    /**
     * viewType is ignored: every option gets a new EditableAssetView wrapping an AssetView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(EditableAssetView(parent.context).apply { assetView = AssetView(parent.context, null, parent.resources.dpToPx(100)) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goods = options[position]
        (holder.itemView as EditableAssetView).assetView?.apply {
            nameText = goods.name
            priceText = goods.price?.toDoubleOrNull()?.let { PriceFormatter.formatPrice(it) }.orEmpty()
            moreText = goods.floatValue.orEmpty()
            iconView.loadImage(goods.iconUrl)
            // An option without an assetId is reported by its id instead.
            setOnClickListener { BrameDorContractNotifier.notifyOutcomesSelected(goods.assetId ?: goods.id, goods) }
        }
    }
}

/** The user's CS2 inventory as contract goods ([InventoryItemHolder] cards); a page of the goods selection when [inPager]. */
class ContractInventoryPickerFragment : ListFragment() {

    companion object {
        /** The inventory as a page of [ContractGoodsSelectionActivity]. */
        fun inPager(): ContractInventoryPickerFragment = ContractInventoryPickerFragment().apply { arguments = bundleOf("in_pager" to true) }
    }

    /**
     * Missing arguments, or a missing key, read as false, so a fragment built without inPager()
     * behaves as a standalone page.
     */
    override val inPager: Boolean get() = arguments?.getBoolean("in_pager") == true

    /**
     * Only the standalone page shows a toolbar.
     */
    override val hasToolbar: Boolean get() = !inPager

    override val titleTextResId: Int = R.string.contract_goods_picker_title

    override val emptyTextResId: Int = R.string.contract_goods_picker_empty

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val style: ListStyle = ListStyle.GRIDS

    /**
     * transferState is rebuilt on every read from the adapter's current state and filters; each
     * holder gets this same object.
     */
    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() = GoodsDetailRouter.GoodsPage.TRADE_UP_CONTRACT_INVENTORY
        override val transferState get() = GoodsDetailRouter.createTransferState(adapter, page, adapter.filters)
    }

    /**
     * Computed once, on first use, and needs an attached context. Worked example: a 1080 px
     * screen, a 32 px margin and gridSpan 3 give (1080 - 32) / 3 = 349 with integer division,
     * minus 32 = 317 px.
     */
    private val itemWidth by lazy {
        val availableWidth = ScreenUtils.screenWidth(requireContext()) - resources.getDimensionPixelSize(R.dimen.margin_primary)
        availableWidth / gridSpan - resources.getDimensionPixelSize(R.dimen.margin_primary)
    }

    /**
     * Fetches page startPage of size pageSize from the csgo inventory, passing force through.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        FilteredInventoryRequest(startPage, pageSize, force = force, gameId = "csgo").fetch()

    /**
     * result.data must be an InventoryResponse; any other type makes the cast throw. The pair
     * holds the paging info first and the page's items second.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as InventoryResponse).page
        return page.pageInfo to page.items
    }

    /**
     * Each holder gets a new EditableAssetView whose AssetView is sized by itemWidth, plus an
     * empty map and the shared transferContract.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): InventoryItemHolder =
        InventoryItemHolder(
            EditableAssetView(parent.context).apply { assetView = AssetView(parent.context, null, 0, itemWidth) },
            emptyMap(),
            transferContract
        )
}
