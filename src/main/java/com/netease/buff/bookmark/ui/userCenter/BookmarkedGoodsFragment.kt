/*
 * Shows the user's bookmarked goods as a paged list with a valuation header, a search bar and a
 * price-sort toggle. performRequest sends the current game, page, search text and filters for each
 * page, and parseResponse passes the totals to the header before returning page info and items to
 * the list base class. ViewHolder draws each item's tags and prices as one spanned string, opens
 * the goods page on tap and shows a menu on long press. Two bookmark listeners are registered in
 * onPostInitialize and removed in onDestroyView, so bookmark changes made elsewhere remove rows in
 * place or trigger a reload.
 */
package com.netease.buff.bookmark.ui.userCenter

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bookmark.BookmarkListener
import app.bookmarks.BookmarkTargetType
import bookmark.MarketDataStores
import app.userCenter.request.BookmarkSingleRemoveRequest
import com.netease.buff.R
import com.netease.buff.bookmark.model.BookmarkedGoodsItem
import com.netease.buff.bookmark.network.response.BookmarkedGoodsResponse
import com.netease.buff.bookmark.ui.view.ListValuationHeaderViewHolder
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.widget.view.BuffLoadingView
import app.like.formatCurrencyFromDefaultString
import delegates.viewLazy
import extensions.appendSpanned
import extensions.color
import util.dpToPx
import extensions.getDrawableCompat
import extensions.hide
import extensions.onClick
import extensions.resolveColor
import extensions.runDelayed
import extensions.show
import extensions.toPriceValue
import app.market.request.MarketGoodsInfoRequest
import kotlinx.coroutines.Job
import paging.HolderContract
import app.paging.PagingViewHolder
import rent.RentPrices
import app.userCenter.request.BookmarkedGoodsRequest
import app.endpoints.OkResult
import com.netease.buff.core.network.ValidatedResult
import app.drawable2.ShapeDrawables
import span.TagSpan

/**
 * The header is inflated with a null parent, which is what InflateParams warns about, so its
 * layout params are set by hand.
 */
@SuppressLint("InflateParams")
class BookmarkedGoodsFragment : ListFragment() {

    companion object {

        fun create() = BookmarkedGoodsFragment()

    }

    override val titleTextResId = R.string.bookmarked_goods_title

    override val emptyTextResId: Int = R.string.bookmarked_goods_empty

    override val endedTextResId: Int = R.string.bookmarked_goods_ended

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    override val inPager: Boolean = true

    override val basePageSize: Int = 120

    /**
     * performRequest reads PersistentConfig.currentGame, so a game switch has to refresh the list.
     */
    override val monitorGameSwitch: Boolean = true

    override val monitorCurrencyChanges: Boolean = true

    override val hasSearchBar: Boolean = true

    /**
     * Inflating with no parent leaves the view without layout params, so full width and wrapped
     * height are set here before the list adds it.
     */
    override val header: View by viewLazy { LayoutInflater.from(activity).inflate(R.layout.list_valuation_header, null).also { it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) } }

    private val headerViewHolder by viewLazy { ListValuationHeaderViewHolder(header) }

    /**
     * The same holder instance is returned every time, so the valuation set in parseResponse and
     * reduced in removeItem lands on the one header shown.
     */
    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: HolderContract): RecyclerView.ViewHolder {
        return headerViewHolder
    }

    private val searchListener = object : SearchListener(this) {
        // The adapter stores the filters and query before reload, because performRequest builds
        // its request from adapter.searchText and adapter.filters.
        override fun onSearch(query: String, filters: Map<String, String>) {
            adapter.updateFilters(filters)
            adapter.updateSearchText(query)
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        // The parent handles the selection first, then the helper records the index; the
        // long-press menu later reads it as selectedIndex.
        override fun onSecondaryItemSelected(selected: Int) {
            super.onSecondaryItemSelected(selected)
            priceToggleHelper.select(selected)
        }
    }

    /**
     * Built against viewSearchBar, so it must first be used after the view exists, as in
     * initSearchBar.
     */
    private val priceToggleHelper by viewLazy { SortToggleHelper.create(activity, viewSearchBar, SearchView.SideIcon.SECONDARY) }

    override fun initSearchBar() {
        viewSearchBar.bind(searchListener, FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.BOOKMARK_GOODS), secondaryIcons = priceToggleHelper.sortOptions())
    }

    /**
     * Unregistering stops stored callbacks from reaching removeItem or reloadIfMissing once the
     * views are torn down.
     */
    override fun onDestroyView() {
        MarketDataStores.removeGoodsListener(goodsListener)
        MarketDataStores.removeStyleListener(styleListener)
        super.onDestroyView()
    }

    /**
     * The header is hidden on empty or failed loads and shown again only in onLoaded.
     */
    override fun onEmpty() {
        super.onEmpty()
        header.hide()
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        header.hide()
        return super.onLoadFailure(messageResult)
    }

    override fun onLoaded() {
        super.onLoaded()
        header.show()
        // prefetch the details of the first two goods
        adapter.items.filterIsInstance<BookmarkedGoodsItem>().forEachIndexed { index, goods ->
            if (index > 1) {
                // forEachIndexed is inline, so this return leaves onLoaded itself rather than just
                // the lambda; only indexes 0 and 1 get a prefetch.
                return
            }
            launchOnWorkers {
                MarketGoodsInfoRequest(goods.goods.id).prefetch()
            }
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        MarketDataStores.addGoodsListener(goodsListener)
        MarketDataStores.addStyleListener(styleListener)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The cast holds because this result comes from performRequest; each parsed page
        // overwrites the header totals, and the pair is page info first, items second.
        val gotResponse = (result.data as BookmarkedGoodsResponse).data
        headerViewHolder.setValuation(gotResponse.total, gotResponse.totalPrice.toPriceValue())
        return gotResponse.pageInfo to gotResponse.items
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BookmarkedGoodsResponse> {
        return BookmarkedGoodsRequest(
            PersistentConfig.currentGame, startPage, pageSize, adapter.searchText, adapter.filters
        ).getResult()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): ViewHolder {
        return ViewHolder(GoodsItemFullWidthView(parent.context))
    }

    /**
     * Both listeners differ only in target type, and removeItem and reloadIfMissing match on type
     * and id together, so a goods bookmark and a style bookmark sharing an id are kept apart.
     */
    private val goodsListener = object : BookmarkListener {

        override fun onBookmarkRemoved(id: String) {
            removeItem(BookmarkTargetType.GOODS, id)
        }

        override fun onBookmarkAdded(id: String) {
            reloadIfMissing(BookmarkTargetType.GOODS, id)
        }

    }

    private val styleListener = object : BookmarkListener {

        override fun onBookmarkRemoved(id: String) {
            removeItem(BookmarkTargetType.GOODS_WITH_SPECIFIC_STYLE, id)
        }

        override fun onBookmarkAdded(id: String) {
            reloadIfMissing(BookmarkTargetType.GOODS_WITH_SPECIFIC_STYLE, id)
        }

    }

    inner class ViewHolder(val goodsView: GoodsItemFullWidthView) : PagingViewHolder<BookmarkedGoodsItem>(goodsView) {

        /**
         * Labels, colors, spans and pixel sizes are resolved once per holder and reused on every
         * bind; 12 dp goes to setPrice, and 8, 6 and 2 dp go to each TagSpan.
         */
        private val buyLabel = getString(R.string.bookmark_buy_label)
        private val sellLabel = getString(R.string.bookmark_sell_label)

        private val primaryColor = color(R.color.text_on_light_dim)
        private val secondaryColor = color(R.color.text_price)
        private val primarySpan = ForegroundColorSpan(secondaryColor)
        private val secondarySpan = ForegroundColorSpan(secondaryColor)
        private val spacingLarge = goodsView.resources.dpToPx(12)
        private val accentColor = this@BookmarkedGoodsFragment.resolveColor(R.color.tag_text)
        private val spacingMedium = goodsView.resources.dpToPx(8)
        private val spacingSmall = goodsView.resources.dpToPx(6)
        private val spacingTiny = goodsView.resources.dpToPx(2)

        /**
         * Set in bind; the click and long-press handlers read it, so they rely on the holder
         * having been bound.
         */
        lateinit var data: BookmarkedGoodsItem

        init {
            goodsView.onClick {
                val categoryFilters = mutableMapOf<String, MarketFilterItem>()
                // Every style parameter becomes a category filter under the same key, except
                // tag_ids.
                data.specificStyle?.apply {
                    params.forEach { (key, value) ->
                        if (key == "tag_ids") {
                            // update the key name
                            categoryFilters[tagFilterKey] = MarketFilterItem(value)
                        } else {
                            categoryFilters[key] = MarketFilterItem(value)
                        }
                    }
                }

                val goods = data.goods

                // Picks the opening tab: with sellMinPrice blank or "0", rentCount 3 and
                // rentUnitPrice "1.5", noSellPrice and rentable are both true and the page opens
                // on RENT; any positive sell price opens SELLING.
                val sellPrice = goods.sellMinPrice.takeIf { it.isNotBlank() }?.toDoubleOrNull()
                val noSellPrice = !(sellPrice != null && sellPrice > 0.0)
                val rentPrice = goods.rentUnitPrice.takeUnless { it.isNullOrBlank() }?.toDoubleOrNull()
                val rentable = goods.rentCount > 0 && rentPrice != null && rentPrice > 0.0

                MarketGoodsRouter.launchActivity(
                    activity, goods.id,
                    if (noSellPrice && rentable) MarketGoodsRouter.MarketGoodsTab.RENT else MarketGoodsRouter.MarketGoodsTab.SELLING,
                    PersistentConfig.currentGame, null, categoryFilters
                )
            }

            // This anchor has no content and sits, zero-sized and last in the row, at the top-end
            // corner. The popup opens at that corner rather than wherever the row was pressed.
            val popupAnchorView = View(this.goodsView.context)
            // Added with a width and height of 0, so it takes no space in the row.
            goodsView.addView(popupAnchorView, 0, 0)
            popupAnchorView.id = R.id.popup_anchor
            goodsView.setOnLongClickListener {
                val popup = PopupMenu(goodsView.context, popupAnchorView, Gravity.BOTTOM or Gravity.END)
                popup.inflate(R.menu.bookmarked_goods_item)

                // hide the top action while the price sort is on
                if (priceToggleHelper.selectedIndex != 0) {
                    popup.menu.findItem(R.id.menu_top).isVisible = false
                }

                // Every item id, known or not, counts as handled.
                popup.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.menu_top -> {
                            topBookmark(data)
                            true
                        }

                        R.id.menu_remove -> {
                            removeBookmark(data)
                            true
                        }

                        else -> {
                            true
                        }
                    }
                }

                popup.show()
                true
            }
        }

        /**
         * Neither branch touches the adapter; rows leave the list through removeItem when the
         * bookmark listeners fire.
         */
        private fun removeBookmark(item: BookmarkedGoodsItem) {
            when (item.type) {
                BookmarkTargetType.GOODS -> {
                    MarketDataStores.removeGoodsBookmark(data.id, false, true)
                }

                BookmarkTargetType.GOODS_WITH_SPECIFIC_STYLE -> {
                    // The style removal passes both the goods id and the style bookmark id and
                    // runs inside a UI coroutine.
                    launchOnUI {
                        MarketDataStores.removeStyleBookmark(item.goods.id, item.id, false, true)
                    }

                }

                else -> {

                }
            }
        }

        /**
         * Builds the price text in a fixed order: tag spans, the sell-min-price segment, the
         * buy-max-price segment, then rent and the no-price fallback.
         */
        override fun bind(dataPosition: Int, item: BookmarkedGoodsItem) {
            data = item

            goodsView.loadIcon(item.goods.goodsInfo.iconUrl, item.goods.game)

            goodsView.setName(item.goods.name)

            // Only csgo passes goods tags and extra info; other games get null for both.
            if (item.goods.game == "csgo") {
                goodsView.setTags(item.goods.appId, item.goods.goodsTags, item.goods.extraInfo)
            } else {
                goodsView.setTags(item.goods.appId, null, null)
            }

            val priceText = SpannableStringBuilder()
            // hasSku is true only when at least one TagSpan was appended.
            val hasSku = when (item.goods.game) {
                "csgo" -> {
                    val sticker = item.specificStyle

                    // A csgo style tag is drawn only when the style has a non-blank name and a
                    // color.
                    if (sticker == null || sticker.name.isBlank() || sticker.color == null) {
                        false
                    } else {
                        val background = ShapeDrawables.createFilledRoundRect(sticker.color ?: 0)
                        // TagSpan draws over the single placeholder character "X".
                        priceText.appendSpanned(
                            "X",
                            TagSpan(background, sticker.name, accentColor, spacingMedium, spacingSmall, spacingTiny)
                        )
                        true
                    }
                }

                "dota2" -> {
                    var hasImage = false
                    // One span is added per colored tag, with single spaces between them; an empty
                    // tag list leaves hasImage false.
                    item.goods.coloredTags.forEachIndexed { index, (label, tagColor) ->
                        if (index != 0) {
                            priceText.appendSpanned(" ")
                        }
                        priceText.appendSpanned(
                            "X",
                            TagSpan(ShapeDrawables.createFilledRoundRect(tagColor), label, accentColor, spacingMedium, spacingSmall, spacingTiny)
                        )
                        hasImage = true
                    }
                    hasImage
                }

                else -> {
                    false
                }
            }

            // While pending, the first price segment starts with a "\n\n" scaled to 0.7, then
            // clears the flag so later segments join with two spaces instead.
            var lineBreakPending = hasSku
            if (hasSku) {
                priceText.appendSpanned(" ")
            }

            // hasPrice decides the two-space separator between price segments; noPrice also clears
            // when a rent price is shown, and it gates the fallback text.
            var hasPrice = false
            var noPrice = true

            // Example: a csgo style tag, sellMinPrice "10" and buyMaxPrice "8" give "X ", a small
            // blank line, buyLabel and formatted 10, two spaces, then sellLabel and formatted 8.
            val price = item.goods.sellMinPrice.takeIf { it.isNotBlank() }?.toDoubleOrNull()
            if (price != null && price > 0.0) {
                if (lineBreakPending) {
                    priceText.appendSpanned("\n\n", RelativeSizeSpan(0.7f))
                    lineBreakPending = false
                }
                val labelStart = priceText.length
                priceText.appendSpanned(buyLabel)
                // The label alone is scaled to 0.83; the span ends where the following space
                // starts.
                priceText.setSpan(RelativeSizeSpan(0.83f), labelStart, priceText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                priceText.appendSpanned(" ")
                priceText.appendSpanned(item.goods.sellMinPrice.formatCurrencyFromDefaultString(), primarySpan)
                hasPrice = true
                noPrice = false
            }

            val buyPrice = item.goods.buyMaxPrice.takeIf { it.isNotBlank() }?.toDoubleOrNull()
            if (buyPrice != null && buyPrice > 0.0) {
                if (lineBreakPending) {
                    priceText.appendSpanned("\n\n", RelativeSizeSpan(0.7f))
                    lineBreakPending = false
                } else if (hasPrice) {
                    priceText.appendSpanned("  ")
                }
                val labelStart = priceText.length
                priceText.appendSpanned(sellLabel)
                priceText.setSpan(RelativeSizeSpan(0.83f), labelStart, priceText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                priceText.appendSpanned(" ")
                priceText.appendSpanned(item.goods.buyMaxPrice.formatCurrencyFromDefaultString(), secondarySpan)
                hasPrice = true
                noPrice = false
            }

            // flagFor returns a nullable flag, so only an explicit true shows rent; null counts as
            // disabled.
            if (UserInfoConfigStore.allowRentConfig.flagFor(item.goods.game) == true) {
                // The line break or separator is placed before the rent price is checked.
                if (lineBreakPending) {
                    priceText.appendSpanned("\n\n", RelativeSizeSpan(0.7f))
                    lineBreakPending = false
                } else if (hasPrice) {
                    priceText.appendSpanned("  ")
                }
                val rentPrice = item.goods.rentUnitPrice.takeUnless { it.isNullOrBlank() }?.toDoubleOrNull()
                if (item.goods.rentCount > 0 && rentPrice != null && rentPrice > 0.0) {
                    // The !! holds because rentPrice is non-null only when rentUnitPrice is
                    // non-null and parses.
                    priceText.appendSpanned(RentPrices.formatRentPrice(goodsView.resources, item.goods.rentUnitPrice!!))
                    noPrice = false
                }
            }

            // The line break is added here only if no earlier segment used it.
            if (noPrice) {
                if (lineBreakPending) {
                    priceText.appendSpanned("\n\n", RelativeSizeSpan(0.7f))
                }
                priceText.appendSpanned(getString(R.string.bookmark_no_price))
            }

            // primaryColor is the base text color; the spans set inside priceText keep their own
            // colors.
            goodsView.setPrice(priceText, primaryColor, spacingLarge)
        }

    }

    /**
     * Does nothing unless the list is fully loaded, and nothing when no shown item matches both
     * type and id.
     */
    private fun removeItem(type: BookmarkTargetType, goodsId: String) {
        if (viewLoading.state != BuffLoadingView.State.LOADED) {
            return
        }

        val adapter = adapter
        val item = adapter.items.filterIsInstance<BookmarkedGoodsItem>().firstOrNull { it.type == type && it.id == goodsId } ?: return

        // The header total is lowered by the removed item's sell min price.
        headerViewHolder.removeValuation(item.goods.sellMinPrice.toPriceValue())

        adapter.removeItem(item.uniqueId)
        // If the last data row is removed, the list reloads; otherwise position 0 is notified so
        // it rebinds.
        if (adapter.isDataEmpty()) {
            reload(true)
        } else {
            adapter.notifyItemChanged(0)
        }
    }

    /**
     * Reloads when the loaded list has no data items or none matching type and id; an item already
     * shown causes no request, so repeated add events for one bookmark are harmless.
     */
    private fun reloadIfMissing(type: BookmarkTargetType, goodsId: String) {
        if (viewLoading.state != BuffLoadingView.State.LOADED) {
            return
        }

        val adapter = adapter
        val data = adapter.items.filterIsInstance<BookmarkedGoodsItem>()
        if (data.isEmpty()) {
            reload(true)
        } else {
            var reloadRequired = true
            for (item in data) {
                if (item.type == type && item.id == goodsId) {
                    reloadRequired = false
                    break
                }
            }
            if (reloadRequired) {
                reload(true)
            }
        }
    }

    private fun topBookmark(item: BookmarkedGoodsItem): Job {
        return launchOnUI {
            // Throws if the item has no type; the request is built from the type and id.
            val type = item.type!!
            val request = BookmarkSingleRemoveRequest(type, item.id)
            // On failure the message is shown as a long toast; on success the item is removed and
            // added again through the adapter, and after 500 ms the list scrolls to the first
            // position.
            request.call(onFailure = {
                toastLong(it.message)
            }, onSuccess = {
                adapter.removeItem(adapter.getKey(item))
                adapter.addItem(item)
                viewList.runDelayed(500L) {
                    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            })
        }
    }
}
