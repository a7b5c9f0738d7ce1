package com.netease.buff.inventory.ui

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.ListingCreationRouter
import app.listing.router.ListingCreationRouter.ListingType
import app.ui2.ViewSlideAnimator
import app.userinfo.config.UserInfoConfigStore
import brasavia.BrasaViaNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.InventorySelectionBarBinding
import com.netease.buff.market.model.Inventory
import extensions.appendWithSpans
import extensions.onClick
import order.OrderMode
import prompt.dialog.PromptDialog
import sell.ListingSource
import ui.dialog.DelayHelper
import util.colorOf

/**
 * The selection bar of an inventory list (the inventory page or the detail page of a fold): how
 * many assets are selected of the list's total, a button that selects the items on screen, and
 * the sell button that opens the listing of the selection (the package button: its sale as one
 * package). [host] tells what is selected and how it is listed; [bottomMargin] is the space the list keeps below its items besides the bar.
 */
class InventorySelectionUIHelper(
    private val fragment: ListFragment,
    private val selectionBar: ViewGroup,
    private val list: RecyclerView,
    private val adapter: ListFragment.ListAdapter,
    private val layoutManager: RecyclerView.LayoutManager,
    private val bottomMargin: () -> Int,
    private val host: InventorySelectionHost
) {

    private var binding: InventorySelectionBarBinding? = null

    /** Builds the bar's views and their actions, and shows the current selection. */
    fun bind() {
        selectionBar.removeAllViews()
        val binding = InventorySelectionBarBinding.inflate(fragment.layoutInflater, selectionBar, true)
        this.binding = binding
        // The bar consumes every touch, so taps on it never reach the list beneath it.
        selectionBar.setOnTouchListener { _, _ -> true }
        binding.sellButton.onClick { sell() }
        // The fast-supply page supplies only: it lists nothing for auction.
        binding.auctionButton.visibility = if (host.isEditing) android.view.View.GONE else android.view.View.VISIBLE
        binding.auctionButton.onClick { sell(ListingType.LISTING_FAST_AUCTION) }
        binding.packageButton.onClick {
            PromptDialog.show(fragment.requireActivity(), PersistentConfig.appConfigOrDefault.appDataConfig.textConfig.packageSellPrompt, onConfirm = { sell(melnoTec = true) })
        }
        binding.selectPage.onClick { selectVisibleItems() }
        refresh()
    }

    /** The same as [bind]. */
    fun setupSelectionBar() = bind()

    /** An item was tapped (its holder toggled it): the host's selection and the count follow. */
    fun onItemTapped(dataPosition: Int) {
        (adapter.items.getOrNull(dataPosition) as? Inventory)?.let { host.toggleItem(it) }
        refresh()
    }

    /** A page was loaded. */
    fun onListLoaded() = refresh()

    /** The last page was loaded. */
    fun onAllPagesLoaded() = refresh()

    /**
     * Shows the bar with "selected / total" while anything is selected, else hides it. The list
     * keeps room for the bar below its items.
     */
    fun refresh() {
        val binding = binding ?: return
        val total = adapter.currentPage?.totalCount ?: adapter.dataSize
        val selected = host.maxSelectableCount
        // A game whose bundle inventory the user's meta allows sells the selection as one package too
        // (the meta may arrive after the bar was built).
        binding.packageButton.visibility = if (!host.isEditing && UserInfoConfigStore.isMelnoTecAllowedForGame(PersistentConfig.currentGame)) android.view.View.VISIBLE else android.view.View.GONE
        if (selected <= 0) {
            ViewSlideAnimator.hideWithSlide(selectionBar, android.view.View.GONE)
            binding.selectionCount.text = ""
            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, bottomMargin())
        } else {
            ViewSlideAnimator.showWithSlide(selectionBar)
            binding.selectionCount.text = SpannableStringBuilder().apply {
                appendWithSpans(selected.toString(), ForegroundColorSpan(fragment.colorOf(R.color.g_red)), RelativeSizeSpan(1.2f))
                appendWithSpans(" / $total")
            }
            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, bottomMargin() + selectionBar.height)
        }
    }

    /** Selects the selectable items whose views are mostly on screen. */
    private fun selectVisibleItems() {
        val offset = if (fragment.header != null) 1 else 0
        adapter.applySelections((0 until layoutManager.childCount).mapNotNull { index ->
            val itemView = layoutManager.getChildAt(index) ?: return@mapNotNull null
            val dataPosition = layoutManager.getPosition(itemView) - offset
            // An item counts as on screen when at most 35% of it is above the list and at most
            // half of it below.
            if (dataPosition >= 0 && dataPosition < adapter.getDataCount()
                && itemView.top >= -itemView.height * 0.35
                && itemView.bottom <= list.height + itemView.height * 0.5
                && adapter.isSelectable(dataPosition)) {
                dataPosition to true
            } else null
        })
        refresh()
    }

    /**
     * Opens the listing of the selected assets ([type]: for sale, or for auction; with [melnoTec], for
     * sale as one package); the button shows progress until it opened.
     */
    private fun sell(type: ListingType = ListingType.LISTING_SELL, melnoTec: Boolean = false) {
        val binding = binding ?: return
        val assets = host.buildPreviewAssets(type)
        if (assets.isEmpty()) return
        val button = if (melnoTec) binding.packageButton else if (type == ListingType.LISTING_SELL) binding.sellButton else binding.auctionButton
        button.showLoading()
        fragment.launchOnUI {
            val loading = DelayHelper.MinimumDelay()
            val onFailure: suspend (String) -> Unit = { message ->
                loading.await()
                fragment.toastLong(message)
                button.failure()
            }
            val onFinally: suspend () -> Unit = {
                DelayHelper.delay(100)
                button.done()
            }
            // On the fast-supply page the selection goes to the fast-supply confirm page.
            if (host.isEditing) {
                BrasaViaNavigator.confirm(fragment, null, PersistentConfig.currentGame, host.steamId, assets, onFailure, onFinally)
                return@launchOnUI
            }
            ListingCreationRouter.launchCreateListing(
                fragment, null, PersistentConfig.currentGame, if (melnoTec) OrderMode.PACKAGE else host.summaryState, assets, onFailure, onFinally,
                ListingSource.INVENTORY, melnoTec = melnoTec, type = type,
                steamId = host.steamId.ifEmpty { null }
            )
        }
    }
}
