/*
 * Shows a paged list of received bargain history under a search bar, and GoodsHolder draws each
 * Bargain on a full-width goods view. A search copies its text and chosen filters into the filters
 * map. On each load, performRequest sends that map with the current game, page range and the
 * search bar's Steam ID. After setup, listeners for remark changes, page refreshes and
 * notifications are registered: remark changes re-render the matching rows, and the others reload
 * the list. onDestroyView unregisters them, and the first draw of the search bar asks the parent
 * tabs fragment to update its toolbar margin.
 */
package com.netease.buff.bargain.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import refresh.RefreshManager
import com.netease.buff.core.AppContext
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.GoodsDomain1MainItem
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import notification.NotificationCenter
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import remark.RemarkManager
import remark.RemarkFormatter
import app.bargain.request.BargainsReceivedHistoryRequest
import com.netease.buff.R
import origin.OriginPage as SaleSource
import extensions.color
import extensions.gone
import extensions.string
import extensions.ellipsize

class BargainListFragment : ListFragment() {
    /**
     * Nothing in this class assigns this, so listDividerMargin always reports a margin of 0.
     */
    private var dividerMargin = 0

    override val emptyTextResId: Int
        get() = R.string.bargain_history_empty

    /**
     * Unlike the getter properties, this is computed once when the fragment is constructed, so a
     * later login or logout does not change which text is shown.
     */
    override val endedTextResId: Int =
        if (AppContext.user != null) R.string.list_ended_logged_in else R.string.list_ended

    override val endedFilteredTextResId: Int =
        if (AppContext.user != null) R.string.list_ended_logged_in else R.string.list_ended

    override val style = ListFragment.ListStyle.LIST

    override val titleTextResId: Int
        get() = R.string.bargain_tab_history

    override val basePageSize: Int
        get() = 24

    override val inPager: Boolean
        get() = true

    /**
     * Query parameters for the history request. The map is cleared on each search bar setup and
     * fully replaced on each search, and the typed text is stored under the "search" key.
     */
    private val filters = LinkedHashMap<String, String>()

    override fun initSearchBar() {
        // Skips setup entirely when the view binding is absent.
        binding ?: return
        filters.clear()
        val fs = GameFilters.ListingPage.BARGAINS_RECEIVED_HISTORY
        viewSearchBar.bind(object : SearchListener(this) {
            override fun onSearch(text: String, filters: Map<String, String>) {
                // Clearing before putAll drops filters the user removed. Writing "search" last
                // means it overrides any filter that has the same key.
                this@BargainListFragment.filters.clear()
                this@BargainListFragment.filters.putAll(filters)
                this@BargainListFragment.filters["search"] = text
                reload()
            }

            // The Steam account is not stored here because performRequest reads
            // viewSearchBar.steamID directly, so a reload picks it up.
            override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
                reload()
            }
        }, FilterHelper.findFilterWrappersByPage(fs), filtersSource = FilterHelper.filtersSource(fs))
        val searchBar = viewSearchBar
        searchBar.viewTreeObserver.let { treeObserver ->
            treeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The observer captured earlier may have died by now. Removing a listener from
                    // a dead ViewTreeObserver throws, so in that case the search bar's current
                    // observer is used instead.
                    if (treeObserver.isAlive) {
                        treeObserver.removeOnPreDrawListener(this)
                    } else {
                        searchBar.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    // Let the parent tabs page adjust its toolbar once the search bar is laid out
                    (parentFragment as? BargainManagementFragment)?.updateToolbarMargin()
                    // The listener is already removed, so this runs once. Returning false cancels
                    // only this one draw pass.
                    return false
                }
            })
        }
    }

    override val hasSearchBar: Boolean
        get() = true

    override val monitorGameSwitch: Boolean
        get() = true

    override val showSelectionBar: Boolean
        get() = true

    override val listDividerMargin: Int?
        get() = dividerMargin

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): GoodsHolder {
        return GoodsHolder(GoodsItemFullWidthWithHeaderView(parent.context))
    }

    /**
     * Mirrors the registrations made in onPostInitialize, so the list stops reloading once its
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RefreshManager.unregister(reloadReceiver)
        RemarkManager.unregister(remarkReceiver)
        NotificationCenter.removeListener(refreshListener)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        RemarkManager.register(remarkReceiver)
        RefreshManager.register(reloadReceiver, RefreshManager.Page.BARGAIN)
        NotificationCenter.addListener(refreshListener)
    }

    override fun onShown() {
        super.onShown()
        showBottomNavigation(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewSearchBar) {
            // Hides every child of the search bar except the main search field.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.id != R.id.search_bar_main) {
                    child.gone()
                }
            }
        }
    }

    /**
     * Filters and the Steam ID are read when each page is requested, so every reload uses the
     * latest search state.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        BargainsReceivedHistoryRequest(AppContext.currentGame, startPage, pageSize, filters, viewSearchBar.steamID).execute()

    /**
     * Does not consume the back press.
     */
    override fun onBackPressed(): Boolean = false

    /**
     * Created lazily on its first registration. It re-renders every loaded bargain whose asset id
     * matches, so two bargains for the same asset are both refreshed.
     */
    private val remarkReceiver: RemarkManager.Receiver by lazy {
        object : RemarkManager.Receiver() {
            override fun onRemarkChanged(assetId: String) {
                for (bargain in adapter.items.filterIsInstance<Bargain>()) {
                    if (bargain.assetInfo.assetId == assetId) {
                        adapter.notifyUpdated(bargain.uniqueId)
                    }
                }
            }
        }
    }

    private val reloadReceiver = object : RefreshManager.Listener() {
        override fun onRefresh() {
            reload()
        }
    }

    fun showBottomNavigation(show: Boolean) {
        // Does nothing while the fragment is not shown.
        if (shown.not()) {
            return
        }
        (buffActivity as? MainActivity)?.switchToTab(MainActivity.Tab.TAB_SELLING, show)
    }

    private val refreshListener = object : NotificationCenter.Listener() {
        override fun onNotified() {
            reload()
        }
    }

    companion object {
        fun newInstance(): BargainListFragment = BargainListFragment()
    }

    /**
     * Binds one Bargain to a GoodsItemFullWidthWithHeaderView. The init block makes the name view
     * a single line ending in an ellipsis.
     */
    class GoodsHolder(val view: GoodsItemFullWidthWithHeaderView) : RecyclerView.ViewHolder(view), PagingItemBinder<Bargain> {
        init {
            view.assetView.apply {
                getNameView().apply {
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
        }

        /**
         * Fills the header with the creation time and the asset view with icon, tags, name, price,
         * buyer, state, message and remark. It then attaches a single action item with the store
         * source.
         */
        override fun render(dataPosition: Int, item: Bargain) {
            with(view) {
                setHeader(item.createdAtSeconds)
                assetView.apply {
                    val imageUrl = item.goods?.iconUrl
                    setIcon(imageUrl, item.assetInfo.game, item.assetInfo)
                    setTags(item.assetInfo.game, item.goods?.tags, item.goods?.tagInfo)
                    val goodsName = item.goods?.name ?: ""
                    setName(goodsName)
                    setPrice(item.price, color(R.color.default_text))
                    setAssetInfo(item.goods, item.assetInfo, showExtraInfo = false)
                    setUser(item.buyer, true, false, false)
                    val bargainState = item.state
                    // Picks the colour of the first State whose value equals the bargain's state.
                    // An unknown state falls back to the default text colour.
                    val categoryLevelColor = Bargain.State.values().firstOrNull { it.value == bargainState }?.colorResId
                        ?: R.color.default_text
                    // A null state text is shown as empty and passed through ellipsize(12) to keep
                    // it short.
                    setState((item.stateText ?: "").ellipsize(12), color(categoryLevelColor), maxLines = 1)

                    // A seller message takes precedence over a buyer message. With neither
                    // message, the user remark text is null.
                    val buyReaderA = if (!item.sellerMessage.isNullOrBlank()) {
                        context.getString(R.string.bargain_seller_message, item.sellerMessage.toString())
                    } else if (!item.buyerMessage.isNullOrBlank()) {
                        context.getString(R.string.bargain_buyer_message, item.buyerMessage.toString())
                    } else {
                        null
                    }
                    // Badge and tag follow the same choice as the message. The seller's are used
                    // only when a seller message exists; otherwise the buyer's are used, even if
                    // the buyer message is blank too.
                    val buyerBadge = if (!item.sellerMessage.isNullOrBlank()) item.seller?.badge else item.buyer?.badge
                    val buyerTag = if (!item.sellerMessage.isNullOrBlank()) item.seller?.tag else item.buyer?.tag
                    setUserRemark(buyReaderA, buyerBadge, buyerTag)
                    setRemark(
                        item.assetInfo.game,
                        item.assetInfo.assetId,
                        RemarkFormatter.getRemark(item.assetInfo.assetId),
                        RemarkFormatter.getRemarkInfo(item.assetInfo.assetId)
                    )
                }
                // The same fixed STORE source is given to both the asset view and its action item.
                val saleSource = SaleSource.STORE
                setAsset(
                    item.assetInfo,
                    showActions = true,
                    source = saleSource,
                    items = listOf(
                        GoodsDomain1MainItem(
                            item.game,
                            item.assetInfo.copy(),
                            saleSource,
                            showSellButton = true,
                            sellPriceEnabled = true,
                            goods = item.goods?.copy()
                        )
                    )
                )
            }
        }
    }
}
