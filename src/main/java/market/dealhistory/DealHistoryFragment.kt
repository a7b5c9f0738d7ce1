/*
 * Shows a paged list of finished deals for one goods item, which arrives in the arguments as JSON
 * bytes, with an optional single-choice filter built from the goods' asset-tag and paint-seed
 * groups. performRequest reads selectedFilter to build the request and pushes the current choice
 * into a MarketFilterManager taken from the hosting MarketGoodsActivity. Changes made on other
 * pages of the same session come back through filterListener, and selectFilters maps them onto a
 * local item. A pick in the popup sets selectedFilter, redraws the bar, reloads and broadcasts.
 * initSearchBar must run initFilterItems first, because selectFilters and updateFilterBar read
 * filterItems and filterBarUnselectedName.
 */
package market.dealhistory

import paging.HolderContract
import app.paging.TransferState
import app.paging.PagingItemBinder
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.network.response.MarketGoodsOrdersResponse
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import config.ViewConfigs
import com.netease.buff.databinding.FilterBarBinding
import com.netease.buff.databinding.PopupFilterItemBinding
import refresh.RefreshManager as EventBus
import extensions.appendSpan
import extensions.appendSpans
import app.util.clickWith
import util.getColor
import extensions.getColorCompat
import extensions.gone
import androidx.core.view.isVisible
import app.text.joinItems as join
import extensions.resolveColor
import extensions.resolveString
import extensions.show
import app.market.filter.MarketFilterManager as MarketFilterEvents
import app.market.filter.MarketFilterManager
import app.market.filter.MarketPage
import app.market.related.FragmentIdHolder as FragmentIdArgs
import app.ui2.PopupHelper
import app.like.InspectionThumbnailManager
import app.like.formatCurrencyFromDefaultString
import request.DealHistoryRequest
import com.netease.buff.R
import ui.dialog.HighlightTextFormatter
import origin.OriginPage
import orders.OrderType as SortType

class DealHistoryFragment : ListFragment(), FragmentIdArgs {

    /**
     * key and value become the request parameter. category is the key used in the shared filter
     * map: for paint-seed items it equals key, and for tag items key is "tag_ids" while category
     * is the tag's own category.
     */
    data class FilterItem(
        val key: String,
        val value: String,
        val display: String,
        val category: String?
    )

    /**
     * Binds one deal row. goods is the same for every row because the whole list belongs to a
     * single goods item, so only price, type, time and asset come from the row data.
     */
    class DealItemViewHolder(
        private val goods: MarketGoods,
        private val view: GoodsItemFullWidthView,
        private val transferContract: GoodsDetailRouter.TransferContract,
        private val firstItemTopMargin: Boolean
    ) : RecyclerView.ViewHolder(view), PagingItemBinder<MarketGoodsOrdersResponse.Data.Item> {

        /**
         * The spans are built once per holder and reused on every bind instead of being allocated
         * per row.
         */
        private val smallSpan = RelativeSizeSpan(0.5f)
        private val spans = arrayOf<CharacterStyle>(
            RelativeSizeSpan(0.8f),
            ForegroundColorSpan(getColor(view, R.color.colorSecondaryText))
        )
        private val textColor = getColor(view, R.color.colorOnSurface)

        override fun bind2(dataPosition: Int, item: MarketGoodsOrdersResponse.Data.Item) {
            with (view) {
                // Row 0 gets a top margin only when firstItemTopMargin is set, which
                // createDataViewHolder does when the filter bar container is hidden.
                setTopMarginEnabled(dataPosition != 0 || firstItemTopMargin)
                setName(goods.name)
                setPrice(item.price.formatCurrencyFromDefaultString(), resolveColor(R.color.colorPrimary))
                setSecondaryPrice(null)
                // Sell and auction orders share the "sold" label and buy orders get "filled". Any
                // other type value falls back to the generic label.
                val orderType = when(item.type) {
                    SortType.SELL_ORDER.value, SortType.AUCTION_ORDER.value -> R.string.market_order_sold
                    SortType.BUY_ORDER.value -> R.string.buy_order_filled
                    else -> R.string.market_order_other
                }
                val typeText = resolveString(orderType)
                // seconds to milliseconds
                val time = HighlightTextFormatter.formatTime(item.updatedAt * 1000)
                // The result is the type label, a half-size blank gap, then the time at 0.8 size
                // in the secondary colour, e.g. "<label>\n\n<time>".
                val text = SpannableStringBuilder().apply {
                    appendSpan(typeText)
                    appendSpan("\n\n", smallSpan)
                    appendSpans(time, *spans)
                }
                setStateText(text, textColor)
                setIcon(goods.goodsInfo.iconUrl)
                // Passing transferContract lets the detail screen opened from this row receive
                // this list's state and filter parameters.
                GoodsItemFullWidthView.updateAsset(this, item.assetInfo, hoverOriginPage = OriginPage.SELLING_LIST, goodsDetailInitContract = transferContract)
            }
        }
    }

    /**
     * Decoded on first access, so a missing or malformed argument throws at that point rather than
     * at construction.
     */
    private val goods by lazy { goodsFromArguments(arguments) }

    override val inPager: Boolean = true

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    private val idLazy by lazy { readFragmentId(arguments) }

    /**
     * Assigned in initSearchBar; updateFilterBar and selectFilters touch the container and this
     * binding, so they must not run before it.
     */
    private lateinit var filterBarBinding: FilterBarBinding

    override val multiPage: Boolean = false
    override val listDividerMargins: Boolean = false
    override val hasSearchBar: Boolean = true

    override val monitorCurrencyChanges: Boolean = true
    override val monitorInspectionBackgroundChanges: Boolean = true

    override val emptyTextResId = R.string.dealHistory_emptyText
    override val endedTextResId = R.string.dealHistory_ended
    override val titleTextResId = R.string.dealHistory_title
    override val fragmentId: Long
        get() = idLazy

    /**
     * Reloads the list on refresh events for the BUY_ORDER_SUPPLY page; registered in
     * onPostInitialize and removed in onDestroyView.
     */
    private val reloadListener by lazy {
        object : EventBus.Listener() {
            override fun onRefresh() {
                reload()
            }
        }
    }

    private val filterListener by lazy {
        object : MarketFilterEvents.FilterChangeListenerBase() {
            override fun onFilterChanged(pageId: String, page: String, filters: Map<String, MarketFilterItem>) {
                // Only changes from the same session and from a different page are applied.
                // Changes from this page, including this fragment's own broadcasts, are ignored.
                if (pageId == filterController?.sessionId && page != MarketPage.MARKET_DEAL_HISTORY.value) {
                    selectFilters(filters)
                }
            }
        }
    }

    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() {
            return GoodsDetailRouter.GoodsPage.DEAL_HISTORY
        }

        // Computed on each access so it reflects the filter selected when the detail opens. For
        // example, a tag item with id 12 yields goods_id, game and tag_ids=12.
        override val transferState: TransferState<GoodsDetailItem> get() {
            val params = mutableMapOf<String, String>().apply {
                put("goods_id", goods.id)
                put("game", goods.game)
                selectedFilter?.let { putAll(mapOf(it.key to it.value)) }
            }
            return GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.DEAL_HISTORY, params)
        }
    }

    /**
     * Replaces whatever the base class put in the search bar slot with the filter bar.
     */
    override fun initSearchBar() {
        viewSearchBarContainer.removeAllViews()
        viewSearchBarContainer.setBackgroundColor(getColorCompat(R.color.colorBackground))
        filterBarBinding = FilterBarBinding.inflate(layoutInflater, viewSearchBarContainer, true)
        initFilterItems()

        // This is null when the host is not MarketGoodsActivity. Then filters is empty and every
        // later sync is skipped.
        filterController = (activity as? MarketGoodsActivity)?.linkProvider
        val filters = filterController?.filters ?: mapOf()
        // Shared filters are applied only when some local item's category is a key of the map. The
        // leading null entry gives a null category, which never matches.
        if (filterItems?.any { it?.category in filters.keys } == true) {
            selectFilters(filters)
        }
        updateFilterBar()
    }

    /**
     * Listeners are removed before super tears down the view, so a late event cannot reload or
     * touch a destroyed view.
     */
    override fun onDestroyView() {
        EventBus.unregister(reloadListener)
        MarketFilterEvents.unregister(filterListener)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        EventBus.register(reloadListener, EventBus.Page.BUY_ORDER_SUPPLY)
        MarketFilterEvents.register(filterListener)
        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    /**
     * Each load syncs the filter without broadcasting, so the shared state follows the filter
     * actually used for the request.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) = run {
        val filterParams = selectedFilter?.let { mapOf(it.key to it.value) }
        notifyFilterChanged(false)
        DealHistoryRequest(goods.game, goods.id, filterParams)
            .execute()
    }

    /**
     * This is null when the goods offers no choices. Otherwise index 0 is null and stands for
     * "all".
     */
    private var filterItems: List<FilterItem?>? = null

    private var selectedFilter: FilterItem? = null

    private var filterController: MarketFilterManager? = null

    private lateinit var filterBarUnselectedName: String

    /**
     * Only asset-tag groups of type 1 are used, and tags without an id are skipped. A group name
     * joins the unselected label only if at least one of its tags produced an item.
     */
    private fun initFilterItems() {
        val filters = mutableListOf<FilterItem?>()
        val unselectedList = mutableListOf<String>()

        goods.historyFilterByAssetTags?.forEach {
            if (it.type == 1) {
                var selectable = false
                it.items.forEach { tag ->
                    tag.id?.let { id ->
                        selectable = true
                        filters.add(FilterItem("tag_ids", id.toString(), tag.name, tag.category))
                    }
                }
                if (selectable) {
                    unselectedList.add(it.name)
                }
            }
        }

        // Paint-seed groups use the group key both as the parameter name and as the category. A
        // group with null or empty items adds nothing.
        goods.historyFilterByPaintSeed?.forEach { group ->
            val key = group.key
            group.items?.forEach {
                filters.add(FilterItem(key, it.value, it.name, key))
            }

            if (group.items?.isNotEmpty() == true) {
                unselectedList.add(group.name)
            }
        }

        // This label is shown when nothing is selected, joining the contributing group names with
        // " / ".
        filterBarUnselectedName = " / ".join(unselectedList)

        // An empty list becomes null so that updateFilterBar and selectFilters hide the bar.
        filterItems = if (filters.isEmpty()) null else {
            // the leading null entry stands for "no filter"
            filters.add(0, null)
            filters
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): DealItemViewHolder {
        // The top-margin flag is fixed when the holder is created, based on whether the filter bar
        // is visible at that moment.
        return DealItemViewHolder(goods, GoodsItemFullWidthView(parent.context).apply { background = null }, transferContract, !viewSearchBarContainer.isVisible)
    }

    private fun updateFilterBar() {
        // The bar hides when there are no items. Otherwise it shows the selected display or the
        // unselected label, and the click handler is set again on each call.
        filterItems.let { filterItems ->
            if (filterItems.isNullOrEmpty()) {
                viewSearchBarContainer.gone()
                return
            }
            viewSearchBarContainer.show()
            filterBarBinding.filterBarTextItem.text = selectedFilter?.display ?: filterBarUnselectedName
            filterBarBinding.filterBarTextItem.clickWith {
                PopupHelper.showPopupList(
                    context = requireActivity(), itemLayout = R.layout.popup_filter_item,
                    items = filterItems,
                    bindItem = { view, item, window ->
                        val binding = PopupFilterItemBinding.bind(view)
                        binding.popupItemText.text = item?.display ?: getString(R.string.all)
                        binding.popupItemText.setBackgroundColor(
                            getColorCompat(if (selectedFilter == item) R.color.colorBackgroundSelected else R.color.colorBackground)
                        )
                        binding.root.clickWith {
                            // Tapping the current choice only closes the popup. Picking the null
                            // entry clears the filter, and a real change reloads and then
                            // broadcasts.
                            if (this@DealHistoryFragment.selectedFilter != item) {
                                this@DealHistoryFragment.selectedFilter = item
                                updateFilterBar()
                                reload()
                                notifyFilterChanged(true)
                            }
                            window.dismiss()
                        }
                    },
                    anchor = filterBarBinding.filterBarTextItem,
                    gravity = Gravity.BOTTOM or Gravity.START,
                    dropDownGravity = Gravity.TOP or Gravity.START
                )
            }
        }
    }


    /**
     * The shared map is keyed by category when present, else by key. A null selectedFilter sends
     * an empty map, meaning no filter. broadcast is true only for a user pick in the popup.
     */
    fun notifyFilterChanged(broadcast: Boolean) {
        val filter = mutableMapOf<String, MarketFilterItem>()
        selectedFilter?.let {
            if (it.category != null) {
                filter[it.category] = MarketFilterItem(it.value, it.display)
            } else {
                filter[it.key] = MarketFilterItem(it.value, it.display)
            }
        }
        filterController?.let {
            it.syncFilters(it.sessionId, goods.game, MarketPage.MARKET_DEAL_HISTORY, filter, broadcast)
        }
    }

    /**
     * Walks the local items and applies at most one incoming change, stopping at the first one
     * with a reload. Keys absent from the map are skipped, and if no candidate matches,
     * selectedFilter becomes null.
     */
    private fun selectFilters(filters: Map<String, MarketFilterItem>) {
        val filterItems = filterItems
        if (filterItems.isNullOrEmpty()) {
            viewSearchBarContainer.gone()
            return
        }
        viewSearchBarContainer.show()
        val last = selectedFilter
        filterItems.forEach {
            if (it == null) {
                // ALL
                return@forEach
            }
            // Tag items are looked up by category, and the incoming value is matched against item
            // display text.
            if (it.key == "tag_ids") {
                if(filters.containsKey(it.category)) {
                    val selected = filters[it.category]!!
                    val old = last?.display
                    if (selected.value != old) {
                        // in case re-select
                        this@DealHistoryFragment.selectedFilter = filterItems.firstOrNull {
                            it?.key == "tag_ids" && it.display == selected.value
                        }
                        updateFilterBar()
                        reload()
                        return
                    }
                }
            } else {
                // Paint-seed items are looked up by key, and the incoming name is matched against
                // item value.
                if (!filters.containsKey(it.key)) {
                    // ignore
                    return@forEach
                }
                val selected = filters[it.key]!!
                val old = last?.value
                if (selected.name == old) {
                    // no diff
                    return@forEach
                }
                // in case re-select
                this@DealHistoryFragment.selectedFilter = filterItems.firstOrNull { candidate ->
                    candidate?.key == it.key && candidate.value == selected.name
                }
                updateFilterBar()
                reload()
                return
            }
        }
    }

    companion object {
        /**
         * A null bundle throws IllegalStateException and a missing "d" entry throws
         * IllegalArgumentException. The !! throws if decoding returns null.
         */
        private fun goodsFromArguments(bundle: Bundle?): MarketGoods {
            if (bundle == null) {
                throw IllegalStateException("args should not be empty")
            }
            return bundle.getByteArray("d")?.let {
                MarketGoods.fromJsonBytes(it)!!
            } ?: throw IllegalArgumentException("mal-formatted goods data input")
        }

        /**
         * goods is stored under "d", the key goodsFromArguments reads back. The id goes through
         * writeFragmentId and returns through readFragmentId as fragmentId.
         */
        fun newInstance(goods: MarketGoods, idLazy: Long) = DealHistoryFragment().apply {
            this.arguments = Bundle().apply {
                putByteArray("d", goods.toJsonBytes())
                writeFragmentId(this, idLazy)
            }
        }
    }
}
