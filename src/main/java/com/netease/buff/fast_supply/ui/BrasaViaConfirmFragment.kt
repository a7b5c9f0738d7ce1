/*
 * Shows the fast-supply confirmation list, fed from an activity-scoped view model, and lets the
 * user select, swipe away or stack rows before submitting them. performRequest reloads the view
 * model and hands its visibleItems to the list. onLoaded then preselects rows, and the bottom bar
 * keeps the selected count and total price current. Submitting requests a fee on the IO
 * dispatcher, shows a fee dialog, sorts the assets and navigates to the result page. The selection
 * bar must be set up before updateBottomBar runs, because bottomBarBinding is only assigned there,
 * and the selectedKeys field carries the per-item selection across a stack toggle.
 */
package com.netease.buff.fast_supply.ui

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import announcements.AnnouncementRepository
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.network.response.SellingFeeResponse
import remark.RemarkManager
import com.netease.buff.userCenter.model.CurrencyInfo
import app.like.CurrencyFormatter
import com.netease.buff.databinding.FastSupplyBottomBarBinding
import com.netease.buff.databinding.FastSupplyConfirmHeaderBinding
import delegates.fragmentLazy
import ui.dialog.DialogBuilderHelper
import brasavia.BrasaViaNavigator
import com.netease.buff.R
import app.sell2.InventoryItem
import itemview.DataItemView
import itemview.ItemViewContract
import app.endpoints.ApiEndpoints
import app.paging.SelectionPolicy
import pricing.PriceCalculator
import response.PagedItems
import app.endpoints.OkResult
import com.netease.buff.databinding.SellingFeeDialogBinding
import swipe.SwipeCallback
import util.ContextColors
import util.CoroutineLauncher
import util.DimensionUtils
import util.ViewUtils
import viewholder.DataViewHolder
import brasavia.viewmodel.BrasaViaViewModel
import kotlinx.coroutines.flow.filterNotNull
import extensions.fitNavigationBar
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class BrasaViaConfirmFragment : ListFragment() {

    override val titleTextResId: Int = R.string.fast_supply_confirm_title

    override val emptyTextResId: Int = R.string.fast_supply_confirm_empty

    override val endedTextResId: Int = R.string.fast_supply_confirm_ended

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    override val hasSearchBar: Boolean = true

    override val showSelectionBar: Boolean = true

    override val hasToolbar: Boolean = true

    override val monitorCurrencyChanges: Boolean = true

    /**
     * Scoped to the activity, so item removals, the stack flag and the price config are the ones
     * the hosting activity holds.
     */
    private val viewModel: BrasaViaViewModel by activityViewModels()

    override val multiPage: Boolean = false

    /**
     * Each row view reads config, items, stack mode and sort order through this contract, so they
     * always reflect the view model's current values.
     */
    private val brasaViaItemViewContract by fragmentLazy(this) {
        object : ItemViewContract {
            override fun getSellingConfig() = viewModel.priceConfig

            override fun getItems() = viewModel.visibleItems

            override fun isStack() = viewModel.stack

            override fun getSellingOptions() = viewModel.sortOrder
        }
    }

    /**
     * Assigned only in setupSelectionBar. Calling updateBottomBar, onSubmit or showConfirmDialog's
     * cancel path before that throws an uninitialized-property error.
     */
    private lateinit var bottomBarBinding: FastSupplyBottomBarBinding

    private var searchHeaderBinding: FastSupplyConfirmHeaderBinding? = null

    /**
     * Unique ids of the rows selected at the last tap in unstacked mode. A tap in stacked mode and
     * select-all both leave it empty, which makes applySelectionChange fall back to matching by
     * stack key.
     */
    private val selectedKeys = HashSet<String>()

    /**
     * When a remark changes, only the first row whose asset id matches is redrawn. Nothing happens
     * if no row matches.
     */
    private val remarkReceiver: RemarkManager.Receiver by fragmentLazy(this) {
        object : RemarkManager.Receiver() {
            override fun onRemarkChanged(assetId: String) {
                val item = adapter.inventoryItems.firstOrNull {
                    it.inventory.assetInfo.assetId == assetId
                }
                val uniqueId = item?.uniqueId
                if (uniqueId != null) {
                    adapter.refreshItem(adapter.inventoryItems.indexOf(item))
                }
            }
        }
    }

    override fun initSearchBar() {
        super.initSearchBar()
        setupSearchBar()
    }

    override fun initSelectionBar() {
        super.initSelectionBar()
        setupSelectionBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewList.setHasFixedSize(true)
        // Pull-to-refresh is off. The list comes only from the view model through performRequest.
        viewRefreshView.isEnabled = false
        viewToolbar.setTitle(getString(R.string.fast_supply_confirm_title))
        setupToolbarIcon()

        // A swipe removes the row from both the adapter and the view model, so a later reload
        // won't bring it back. The emptiness check runs after the removal, so swiping the last row
        // closes the activity.
        val swipe = object : SwipeCallback(activity) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val item = adapter.inventoryItems[viewHolder.bindingAdapterPosition]
                adapter.removeItem(item.uniqueId)
                viewModel.removeSellingItem(item)
                updateBottomBar()
                if (adapter.items.isEmpty()) {
                    activity.finish()
                }
            }
        }

        ItemTouchHelper(swipe).attachToRecyclerView(viewList)

        // The state flow skips re-applying an unchanged stack state to the checkbox.
        viewModel.stackButtonState.filterNotNull().onEach { stack ->
            bottomBarBinding.stack.isChecked = stack
        }.launchIn(coroutineScope)

        // Registration here is paired with the unregister in onDestroyView, so the receiver never
        // refers to a destroyed view's adapter.
        RemarkManager.register(remarkReceiver)

    }

    override fun onDestroyView() {
        RemarkManager.unregister(remarkReceiver)
        super.onDestroyView()
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): DataViewHolder {
        return DataViewHolder(DataItemView(requireContext(), brasaViaItemViewContract), holderContract)
    }

    private fun setupSearchBar() {
        // The container is cleared first, so calling this again doesn't add a second header; with
        // no announcement, or blank content, the container stays empty.
        viewSearchBarContainer.removeAllViews()
        val announcement = AnnouncementRepository.currentScenes()?.announcement ?: return
        if (announcement.content.isNullOrBlank()) {
            return
        }
        val binding = FastSupplyConfirmHeaderBinding.inflate(
            ViewUtils.layoutInflater(viewSearchBarContainer),
            viewSearchBarContainer,
            true
        )
        binding.headerNote.text = announcement.content
        // Only linked announcements open on tap
        if (announcement.hasAction()) {
            ViewUtils.setClickListener(binding.headerNote) {
                announcement.performAction(activity)
            }
        }
        searchHeaderBinding = binding
    }

    private fun setupToolbarIcon() {
        val button = viewToolbarIcon2
        button.setImageResource(R.drawable.ic_fast_supply_help)
        ViewUtils.show(button)
        ViewUtils.setClickListener(button) {
            WebActivity.launch(
                activity,
                title = getString(R.string.fast_supply_help_title),
                url = ApiEndpoints.helpPage()
            )
        }
    }

    /**
     * The paging arguments are ignored. multiPage is false, so the whole list arrives as one page
     * built from the reloaded view model.
     */
    override suspend fun performRequest(
        startPage: Int,
        pageSize: Int,
        force: Boolean
    ): ValidatedResult<PagedItems> {
        viewModel.reloadItems()
        return OkResult(PagedItems(viewModel.visibleItems))
    }

    /**
     * Example: in stacked mode one selected row with key K, where the view model holds three items
     * with key K, becomes three items here.
     */
    fun onSubmit() {
        var selectedItems = adapter.selectedInventoryItems()
        // In stacked mode each selected row is expanded to every item from the view model's items with the
        // same stack key. Fee, dialog and submit then see individual items.
        if (viewModel.stack) {
            val keys = selectedItems.map {
                it.getStackKey()
            }
            // Filters viewModel.items rather than the visible rows, so items hidden from the
            // current list but sharing a selected stack key are included.
            selectedItems = viewModel.items.filter {
                keys.contains(it.getStackKey())
            }
        }
        if (selectedItems.isNotEmpty()) {
            // The button leaves the loading state through reset (cancel or a sortAssets error),
            // failure (fee error) or the activity finishing.
            bottomBarBinding.submit.loading()
            coroutineScope.launch {
                val response = CoroutineLauncher.withIo {
                    viewModel.requestSellingFee(selectedItems)
                }
                if (response is OkResult<*>) {
                    val fee = response.data as SellingFeeResponse
                    showConfirmDialog(selectedItems, fee.getFee()) {
                        launchOnUI {
                            // The error callback toasts and resets the button; a null result then
                            // just stops, since the callback has already restored the UI.
                            val result = viewModel.sortAssets(selectedItems) { message ->
                                toastLong(message)
                                bottomBarBinding.submit.reset()
                            }
                            if (result == null) return@launchOnUI
                            val uid = result.first
                            val assets = result.second
                            // On completion, the result page is opened with the same uid,
                            // RESULT_OK is set and this activity finishes, inside a block posted
                            // to the submit button.
                            BrasaViaNavigator.submit(assets, viewModel.sourceId, viewModel.gameId, uid, viewModel.sortOrder, viewModel.activityId) {
                                activity.lifecycleScope.launch {
                                    bottomBarBinding.submit.post {
                                        BrasaViaResultActivity.Companion.start(activity, uid)
                                        activity.setResult(Activity.RESULT_OK)
                                        activity.finish()
                                    }
                                }
                            }

                        }
                    }
                } else if (response is MessageResult<*>) {
                    bottomBarBinding.submit.failure()
                    val message = response.message
                    if (!message.isNullOrBlank()) {
                        activity.toastLong(message)
                    }
                }
            }
        } else {
            toastLong(getString(R.string.fast_supply_none_selected))
        }
    }

    /**
     * Only in unstacked mode are the selected unique ids recorded; in stacked mode the set is left
     * empty after the clear.
     */
    override fun onListItemTapped(dataPosition: Int) {
        super.onListItemTapped(dataPosition)
        selectedKeys.clear()
        if (!viewModel.stack) {
            selectedKeys.addAll(adapter.selectedInventoryItems().map {
                it.uniqueId
            })
        }
    }

    /**
     * Each row is paired with the negation of PriceCalculator.isTradable, so a row starts selected
     * exactly when that call returns false.
     */
    override fun onLoaded() {
        super.onLoaded()
        adapter.select(adapter.inventoryItems.mapIndexed { index: Int, item: InventoryItem ->
            val rate = PriceCalculator.isTradable(item)
            index to !rate
        })
    }

    override fun onSelectionUpdated(selected: Int, total: Int) {
        super.onSelectionUpdated(selected, total)
        updateBottomBar()
    }

    private fun setupSelectionBar() {
        viewSelectionBar.removeAllViews()
        bottomBarBinding = FastSupplyBottomBarBinding.inflate(ViewUtils.layoutInflater(viewSelectionBar), viewSelectionBar, true)
        // The checked state is set before the listener is attached, so this initial value doesn't
        // trigger onStackChanged.
        bottomBarBinding.stack.isChecked = viewModel.stack
        bottomBarBinding.stack.setOnCheckedChangeListener { buttonView, isChecked ->
            onStackChanged(buttonView, isChecked)
        }

        bottomBarBinding.selectAll.let {
            ViewUtils.setClickListener(it) {
                // Toggles between all and none, judged by the same count rule as the label.
                // Clearing selectedKeys makes a later unstack restore selection by stack key.
                if (isAllSelected()) {
                    adapter.deselectAll()
                } else {
                    adapter.selectAll(true)
                }
                selectedKeys.clear()
                updateBottomBar()
            }
        }
        updateBottomBar()

        viewSelectionBar.fitNavigationBar()
        // Returning true consumes every touch on the bar's root so it isn't passed on to views
        // behind it.
        bottomBarBinding.root.setOnTouchListener { v, _ ->
            true
        }

        ViewUtils.show(viewSelectionBar)
    }

    private fun onStackChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Both lists are captured before replaceItems, because after the swap the adapter only
        // holds the new rows.
        val oldSelectedItems = adapter.selectedInventoryItems()
        val oldItems = adapter.inventoryItems.toMutableList()

        viewModel.stack = isChecked
        adapter.replaceItems(viewModel.visibleItems, true) { _, _ -> true }
        // A full redraw is needed because every row may change between the stacked and unstacked
        // forms.
        adapter.notifyDataSetChanged()

        applySelectionChange(oldSelectedItems, oldItems, isChecked)
        updateBottomBar()
    }

    /**
     * @param oldSelectedItems 切换之前的所有选中项
     * @param oldItems 切换之前的所有项目
     * @param stacked 是否堆叠
     */
    fun applySelectionChange(
        oldSelectedItems: List<InventoryItem>,
        oldItems: List<InventoryItem>,
        stacked: Boolean
    ) {
        // Stacked: a stacked row is selected only when all old rows with its key were selected.
        // Example: three old rows with key K, two selected, gives originSize 3 and selectedSize 2,
        // so the row stays unselected. Unstacked: if the field holds ids, those exact rows are
        // reselected; otherwise every row whose key was selected is picked, so one selected stack
        // of K selects all its items.
        val items = adapter.inventoryItems
        // This local list of stack keys shadows the selectedKeys field. The field is reached below
        // through this@BrasaViaConfirmFragment.
        val selectedKeys = oldSelectedItems.map {
            it.getStackKey()
        }

        // 1.堆叠
        if (stacked) {
            adapter.select(items.mapIndexed { index: Int, item: InventoryItem ->
                if (item.isStacked()) {
                    val originSize = oldItems.count { it: InventoryItem ->
                        it.getStackKey() == item.getStackKey()
                    }
                    val selectedSize = selectedKeys.count { it ->
                        it == item.getStackKey()
                    }
                    index to (originSize == selectedSize)
                } else {
                    // A row that isn't stacked is selected if any old selected row had its key.
                    index to selectedKeys.contains(item.getStackKey())
                }
            })
        }
        // 2.取消堆叠
        else {
            // 筛选
            if (this@BrasaViaConfirmFragment.selectedKeys.isNotEmpty()) {
                adapter.select(items.mapIndexed { index: Int, item: InventoryItem ->
                    index to this@BrasaViaConfirmFragment.selectedKeys.contains(item.uniqueId)
                })
            } else {
                adapter.select(items.mapIndexed { index: Int, item: InventoryItem ->
                    index to selectedKeys.contains(item.getStackKey())
                })
            }
        }
    }

    fun updateBottomBar() {
        val binding = bottomBarBinding
        // Stacked rows count by stackCount. Example: a selected stack of 4 plus a single row gives
        // 5, compared against viewModel.itemCount.
        val selectedCount = if (viewModel.stack) {
            adapter.selectedInventoryItems().sumOf {
                if (it.isStacked()) it.stackCount else 1
            }
        } else {
            adapter.countSelectedExtras()
        }
        val totalCount = viewModel.itemCount
        binding.selectAll.text = "${getString(R.string.fast_supply_select_all)}(${selectedCount}/${totalCount})"
        val drawable = if (selectedCount == totalCount) R.drawable.ic_all_selected else R.drawable.ic_not_all_selected
        binding.selectAll.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextColors.drawable(this, drawable),
            null,
            null,
            null
        )

        val selectedItems = adapter.selectedInventoryItems()
        val items = viewModel.items
        // In stacked mode a stacked row adds the price of every view-model item sharing its key,
        // not just the row's own price.
        val selectedPrice = if (viewModel.stack) {
            selectedItems.sumOf {
                if (it.isStacked()) {
                    items.filter { item ->
                        it.getStackKey() == item.getStackKey()
                    }.sumOf { filter ->
                        PriceCalculator.price(filter)
                    }
                } else {
                    PriceCalculator.price(it)
                }
            }
        } else {
            selectedItems.sumOf {
                PriceCalculator.price(it)
            }
        }
        binding.totalPrice.text = SpannableStringBuilder().also { builder ->
            builder.append("${getString(R.string.fast_supply_total)} ")
            builder.append(" ")
            builder.append(
                CurrencyFormatter.formatDualCurrency(
                    priceDefault = selectedPrice,
                    defaultColor = ViewUtils.getColor(resources, R.color.fast_supply_price)
                )
            )
        }
        // The submit listener is replaced on each update; it holds no captured selection, since
        // onSubmit reads the adapter when tapped.
        ViewUtils.setClickListener(binding.submit) {
            onSubmit()
        }
    }

    /**
     * Uses the same count rule as updateBottomBar, so the toggle and the label agree on what "all"
     * means.
     */
    fun isAllSelected(): Boolean {
        val selectedCount = if (viewModel.stack) {
            adapter.selectedInventoryItems().sumOf {
                if (it.isStacked()) it.stackCount else 1
            }
        } else {
            adapter.countSelectedExtras()
        }
        return selectedCount == viewModel.itemCount
    }

    fun showConfirmDialog(sellingItems: List<InventoryItem>, fee: SellingFeeResponse.Fee, confirm: () -> Unit) {
        val binding = SellingFeeDialogBinding.inflate(layoutInflater, null, false)
        binding.title.text = getString(R.string.fast_supply_fee_title)
        // Counts individual items, because onSubmit has already expanded stacked rows.
        binding.count.text = sellingItems.size.toString()
        val totalSellingPrice = sellingItems.sumOf { PriceCalculator.price(it) }
        binding.totalPrice.text = DimensionUtils.formatNumber(totalSellingPrice)
        ViewUtils.hide(binding.feeDiscountLabelOVS)
        ViewUtils.hide(binding.feeDiscountCouponLabel)

        binding.fee.text = fee.getAmount()
        // Both amounts go through DimensionUtils.cents before subtracting and the difference is
        // divided by 100.0. A fee amount that doesn't parse as a number counts as 0.0.
        binding.income.text =
            ((DimensionUtils.cents(totalSellingPrice) - DimensionUtils.cents(fee.getAmount().toDoubleOrNull() ?: 0.0)) / 100.0).toString()


        val points = fee.getPoints()
        // The points row appears only for a positive value; null or zero hides it.
        if (points != null && points > 0L) {
            ViewUtils.show(binding.pointsGroup)
            binding.points.text = points.toString()
        } else {
            ViewUtils.hide(binding.pointsGroup)
        }


        val currency = getString(CurrencyInfo.getSymbolResId())
        binding.feeCurrency.text = currency
        binding.incomeCurrency.text = currency
        binding.totalPriceCurrency.text = currency


        // The dialog can't be dismissed by back or an outside tap, so one of the two buttons
        // always runs: confirm proceeds, cancel restores the submit button.
        DialogBuilderHelper.builder(activity).setTitle(R.string.fast_supply_confirm_title).setView(binding.root).setPositiveButton(R.string.fast_supply_confirm) { _, _ ->
            confirm()
        }.setNegativeButton(R.string.fast_supply_cancel) { _, _ ->
            bottomBarBinding.submit.reset()
        }.setCancelable(false).show()
    }
}

/** The confirm page's rows: every item of its list is an [InventoryItem]. */
private val ListFragment.ListAdapter.inventoryItems: List<InventoryItem>
    get() = items.filterIsInstance<InventoryItem>()

/** The selected rows of the confirm page. */
private fun ListFragment.ListAdapter.selectedInventoryItems(): List<InventoryItem> =
    getSelectedItems().filterIsInstance<InventoryItem>()
