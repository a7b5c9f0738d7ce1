/*
 * Shows the user's bookmarked sell orders as a paged list, with a valuation header, a search bar
 * with filters, a price sort toggle, a clean-expired button and an optional announcement.
 * onViewCreated inflates the announcement binding into the search bar container. initSearchBar
 * wires that bar to searchViewListener, which feeds search text and filters into the adapter.
 * performRequest fetches each page, and parseResponse updates the announcement and header before
 * handing back page info and items. Between onPostInitialize and onDestroyView, a refresh timer
 * and a bookmark listener stay registered, so bookmark changes made elsewhere edit the list in
 * place or reload it.
 */
package com.netease.buff.bookmark.ui.userCenter

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import app.bookmarks.BookmarkTargetType
import bookmark.BookmarkListener
import bookmark.BookmarkManager
import refresh.RefreshManager
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.userCenter.settings.SettingsActivity
import com.netease.buff.userCenter.network.response.BookmarkedSellOrdersResponse
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.databinding.MarketAnnouncementBinding
import delegates.viewLazy
import ui.dialog.DialogBuilderHelper
import drawable.WrappedDrawable
import util.clicked
import extensions.dp
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.gone
import extensions.runDelayed
import extensions.tint
import extensions.toPriceValue
import extensions.visible
import extensions.withIO
import kotlinx.coroutines.delay
import paging.HolderContract
import app.paging.TransferState
import app.tradeview.LoadingDialog
import prompt.dialog.PromptDialog
import app.userCenter.request.BookmarkSingleRemoveRequest
import app.userCenter.request.BookmarkedSellOrdersRequest
import com.netease.buff.bookmark.ui.view.ListValuationHeaderViewHolder
import app.ui.SellOrderViewHolder

@SuppressLint("InflateParams")
class BookmarkedSellOrdersFragment : ListFragment() {

    override val titleTextResId: Int = R.string.bookmark_sell_orders_title

    override val emptyTextResId: Int = R.string.bookmark_sell_orders_empty

    override val endedTextResId: Int = R.string.bookmark_sell_orders_ended

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    override val basePageSize: Int = 120

    override val monitorGameSwitch: Boolean = true

    override val monitorCurrencyChanges: Boolean = true

    /**
     * Built lazily from a layout. It is shown by onLoaded and hidden by onEmpty and onLoadFailure,
     * so the valuation only appears over a list that has rows.
     */
    override val header: View by viewLazy {
        LayoutInflater.from(activity).inflate(R.layout.list_valuation_header, null).apply {
            // A null parent means the XML root's layout params are dropped, so they are set here:
            // full width and wrap-content height.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * A single holder wraps header, and createHeaderViewHolder returns this same instance on every
     * call, so valuation updates made through it reach the one header on screen.
     */
    private val headerViewHolder by viewLazy { ListValuationHeaderViewHolder(header) }

    /**
     * Reads marketAnnouncementBinding, which is lateinit, so its first use must come after
     * onViewCreated has assigned the binding.
     */
    private val priceToggleHelper by viewLazy {
        SortToggleHelper.create(activity, marketAnnouncementBinding.marketSearchBar, SearchView.SideIcon.TERTIARY)
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: HolderContract): RecyclerView.ViewHolder {
        return headerViewHolder
    }

    override val hasSearchBar: Boolean = true

    override val inPager: Boolean = true

    override fun initSearchBar() {
        val arrowSize = resources.dp(20)
        val drawable = getDrawableCompat(R.drawable.bookmark_clean_expired).tint(getColorCompat(R.color.search_bar_icon))

        // Wrapper that forces the icon to the given height, its word keeping its width
        val icon = object : WrappedDrawable(drawable) {
            override fun getIntrinsicHeight(): Int = arrowSize

            // Scales the width by the same factor as the height to keep the aspect ratio. For
            // example, a 48x24 source at a 20dp size of 40px gives 48 * 40 / 24 = 80px wide.
            override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth * arrowSize / drawable.intrinsicHeight
        }

        // The one secondary icon has an empty label, and selecting it is handled by
        // onSecondaryItemSelected. The tertiary icons are the sort options that priceToggleHelper
        // supplies.
        marketAnnouncementBinding.marketSearchBar.bind(
            searchViewListener,
            FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.BOOKMARK_SELL_ORDERS),
            secondaryIcons = listOf(icon to ""),
            tertiaryIcons = priceToggleHelper.sortOptions()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the container first because the binding is then inflated with attach set to true,
        // which leaves the container holding only this layout.
        viewSearchBarContainer.removeAllViews()
        marketAnnouncementBinding = MarketAnnouncementBinding.inflate(layoutInflater, viewSearchBarContainer, true)
    }

    override fun onDestroyView() {
        RefreshManager.unregister(refreshTimer)
        BookmarkManager.get().removeListener(priceListener)
        super.onDestroyView()
    }

    /**
     * needsRefresh is set only when the user confirms the announcement prompt and opens settings,
     * so on return the list refreshes once and the flag is reset.
     */
    override fun onReResume() {
        super.onReResume()
        if (needsRefresh) {
            adapter.refresh()
            needsRefresh = false
        }
    }

    /**
     * The announcement is shown only when the page reports none of its own and the app config has
     * announcement text. Otherwise it is hidden. hasAnnouncement is also read lazily by every
     * SellOrderViewHolder.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val data = result.data as BookmarkedSellOrdersResponse
        hasAnnouncement = data.page.hasAnnouncement

        if (!hasAnnouncement && PersistentConfig.appDataConfig.textConfig.bookmarkSellOrderAnnouncement != null) {
            showAnnouncement()
        } else {
            marketAnnouncementBinding.announcement.gone()
        }

        val response = data.page

        // The header valuation comes straight from the server totals for the whole result, not
        // from summing the rows loaded so far.
        headerViewHolder.setValuation(response.totalCount, response.totalPrice.toPriceValue())

        return response.pageInfo to response.items
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BookmarkedSellOrdersResponse> {
        // Search text and footer params come from the adapter, which searchViewListener.onSearch
        // updates before it calls reload.
        return BookmarkedSellOrdersRequest(PersistentConfig.currentGame, startPage, pageSize, adapter.searchText, adapter.footerParams).getResult()
    }

    override fun onEmpty() {
        super.onEmpty()
        header.gone()
    }

    override fun onLoaded() {
        super.onLoaded()
        header.visible()
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        header.gone()
        return super.onLoadFailure(messageResult)
    }

    override val monitorInspectionBackgroundChanges: Boolean = true

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Paired with the unregister and removeListener calls in onDestroyView, so the timer and
        // listener never outlive the view.
        RefreshManager.register(refreshTimer, RefreshManager.Page.MARKET_GOODS_SELLING)
        BookmarkManager.get().addListener(priceListener)
    }

    private lateinit var marketAnnouncementBinding: MarketAnnouncementBinding

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): SellOrderViewHolder {
        return SellOrderViewHolder(GoodsItemFullWidthView(parent.context), detailRouter, { popupMenu, data ->
            if (priceToggleHelper.selectedIndex != 0) {
                popupMenu.menu.findItem(R.id.menu_top_bookmark).isVisible = false
            }
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_top_bookmark -> topBookmark(data)
                    R.id.menu_cancel_bookmark -> BookmarkManager.get().setBookmarked(data.id, false, true, BookmarkTargetType.SELL_ORDER)
                }
                true
            }
        }) {
            // Passed as a lambda, so each holder reads hasAnnouncement as it is when evaluated,
            // after parseResponse has set it.
            hasAnnouncement
        }
    }

    private val searchViewListener = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            // The adapter is updated before reload so that performRequest picks up the new text
            // and filters.
            adapter.updateFilters(filters)
            adapter.updateSearchText(text)
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        // The secondary icon is the clean-expired button.
        override fun onSecondaryItemSelected(index: Int) {
            showCleanDialog()
        }

        override fun onSortSelected(index: Int) {
            priceToggleHelper.select(index)
        }
    }

    private val refreshTimer = object : RefreshManager.Listener() {
        override fun onRefresh() {
            if (!shown) {
                reload()
            }
        }
    }

    /**
     * transferState is rebuilt on every read. toMutableMap copies footerParams, so adding the game
     * key leaves the adapter's own map untouched.
     */
    private val detailRouter = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage = GoodsDetailRouter.GoodsPage.BOOKMARK_SELL_ORDER

        override val transferState: TransferState<GoodsDetailItem>
            get() {
                val params = adapter.footerParams.toMutableMap()
                params["game"] = PersistentConfig.currentGame
                return GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.BOOKMARK_SELL_ORDER, params)
            }
    }

    private var hasAnnouncement = false

    private var needsRefresh = false

    /**
     * Once the close button sets this flag, showAnnouncement returns early for the rest of this
     * fragment instance, even when later responses would show the announcement again.
     */
    private var announcementClosed = false

    private fun showAnnouncement() {
        if (announcementClosed) return

        NoteTextConfig.bind(
            PersistentConfig.appDataConfig.textConfig.bookmarkSellOrderAnnouncement?.copy(background = String.format("#%08X", getColorCompat(R.color.announcement_background))),
            marketAnnouncementBinding.announcement.contentView as TextView,
            marketAnnouncementBinding.announcement.containerView
        )
        // The text becomes clickable only when a prompt is configured. Confirming sets
        // needsRefresh before opening settings, which onReResume acts on.
        PersistentConfig.appDataConfig.textConfig.bookmarkSellOrderAnnouncementPrompt?.let {

            marketAnnouncementBinding.announcement.contentView.clicked {
                PromptDialog.show(activity, it, onConfirm = {
                    needsRefresh = true
                    activity.startActivity(SettingsActivity.createIntent(activity))
                })
            }
        }

        marketAnnouncementBinding.announcement.closeView.clicked {
            announcementClosed = true
            marketAnnouncementBinding.announcement.containerView.gone()
        }

        marketAnnouncementBinding.announcement.iconView.setColorFilter(getColorCompat(R.color.announcement_icon))
        marketAnnouncementBinding.announcement.closeView.setColorFilter(getColorCompat(R.color.announcement_icon))
        marketAnnouncementBinding.announcement.containerView.background = ColorDrawable(getColorCompat(R.color.announcement_background))
        marketAnnouncementBinding.announcement.containerView.visible()
    }

    /**
     * On success the order is removed by its key and then added back through addItem. After 500ms
     * the list scrolls to position 0 with no offset. On failure, only the message is shown as a
     * toast.
     */
    private fun topBookmark(sellOrder: SellOrder) = launchOnUI {
        val query = BookmarkSingleRemoveRequest(BookmarkTargetType.SELL_ORDER, sellOrder.id)

        query.call(onFailure = {
            toastLong(it.message)
        }, onSuccess = {
            adapter.removeItem(adapter.getKey(sellOrder))
            adapter.addItem(sellOrder)
            viewList.runDelayed(500L) {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        })
    }

    private val priceListener = object : BookmarkListener {
        override fun onBookmarkRemoved(id: String) {
            // Events are ignored until the list has fully loaded. This avoids editing an adapter
            // that a load in progress may be replacing.
            if (viewLoading.state != BuffLoadingView.State.LOADED) {
                return
            }

            val toDelete = adapter.items.firstOrNull { adapter.getKey(it) == id }

            toDelete?.let {
                // Subtracts the removed order's price from the header total before the row is
                // dropped, because the item is no longer found once removeItem has run.
                headerViewHolder.removeValuation((it as SellOrder).price.toPriceValue())
            }

            adapter.removeItem(id)

            // When the last row goes, the empty state is shown. Otherwise position 0 is rebound.
            if (adapter.isEmpty) {
                showEmpty()
            } else {
                adapter.notifyItemChanged(0)
            }
        }

        override fun onBookmarkAdded(id: String) {
            if (viewLoading.state != BuffLoadingView.State.LOADED) {
                return
            }

            // A reload happens only when the id is not already listed, so an add event for an
            // order already on screen does nothing.
            if (adapter.items.any {
                    adapter.getKey(it) == id
                }.not()) {
                reload(true)
            }
        }

    }

    private fun cleanExpiredSellOrders() = launchOnUI {
        val loadingDialog = LoadingDialog(activity).apply {
            messageView.text = getString(R.string.bookmark_clean_expired_loading)
        }

        // Only show the loading dialog if the request takes longer than 500ms
        val loadingDialogJob = launchOnUI {
            delay(500L)
            loadingDialog.show()
        }

        val result = withIO {
            ExpiredCleanRequest(PersistentConfig.currentGame).getResult()
        }

        loadingDialogJob.cancel()

        // Called on every path after the request, whether or not the delayed job got far enough to
        // show the dialog.
        loadingDialog.dismiss()

        when (result) {
            is MessageResult -> toastLong(result.message)
            is OkResult -> toastLong(getString(R.string.bookmark_clean_expired_done))
        }

        // Reloads after both success and failure, so the list reflects whatever the server now
        // holds.
        reload()
    }

    private fun showCleanDialog() {
        // The clean request runs only after the positive button is pressed. The negative button
        // has no listener and only closes the dialog.
        DialogBuilderHelper.builder(activity)
            .setMessage(getString(R.string.bookmark_clean_expired_confirm))
            .setPositiveButton(R.string.bookmark_clean_expired_positive) { _, _ -> cleanExpiredSellOrders() }
            .setNegativeButton(R.string.bookmark_clean_expired_negative, null)
            .show()
    }

    companion object {
        fun newFragment(): BookmarkedSellOrdersFragment {
            return BookmarkedSellOrdersFragment()
        }
    }
}
