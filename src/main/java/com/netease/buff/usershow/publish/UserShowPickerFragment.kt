/*
 * Shows a paged, searchable list of market goods for one game and sends the goods the user taps
 * back to the calling activity. Arguments built by createArguments are read lazily. initSearchBar
 * applies an optional preset filter, the search listener pushes text and filters into the adapter
 * and reloads, and performRequest fetches each page with whatever the adapter holds. With
 * showUnlimited, the first page gets an extra leading row that binds as "unlimited" and returns no
 * goods. The result intent carries the goods as JSON plus the caller's hash key, read back by the
 * companion's getters.
 */
package com.netease.buff.usershow.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.network.response.MarketGoodsResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchContract as Listener
import com.netease.buff.R
import com.netease.buff.R as CommonR
import com.netease.buff.databinding.ItemSelectedGoodsBinding as ImageGalleryViewHolder
import app.endpoints.OkResult
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import app.market.request.MarketGoodsListRequest
import api.BaseResponse
import ui.dialog.FormEncoder
import extensions.dp
import util.getString
import util.layoutInflater
import extensions.loadImage
import extensions.onClick
import extensions.show

internal class UserShowPickerFragment: ListFragment() {

    companion object {

        /**
         * These short keys must match the ones the lazy properties read. Any boolean left out of
         * the bundle later reads as true.
         */
        fun createArguments(gameId: String, title: String, showUnlimited: Boolean, filterMode: Boolean, filterLocked: Boolean, filterKey: String, filterValue: String, hashKey: String): Bundle {
            return bundleOf("game" to gameId, "k" to filterKey, "v" to filterValue, "tt" to title, "key" to hashKey, "f" to filterMode, "ff" to filterLocked, "u" to showUnlimited)
        }

        fun newInstance(args: Bundle) = UserShowPickerFragment().apply { arguments = args }

        /**
         * Throws if the intent lacks the key; onGoodsPicked puts it in every result.
         */
        fun getHashKeyFromIntent(intent: Intent): String {
            return intent.getStringExtra("key")!!
        }

        /**
         * Null when the result carries no goods, as when the unlimited row was tapped.
         */
        fun getGoodsFromIntent(intent: Intent): MarketGoods? {
            return intent.getStringExtra("g")?.let { json ->
                FormEncoder.parser.fromJson(json, MarketGoods::class.java, false, false)
            }
        }
    }

    private val gameId by lazy {
        requireArguments().getString("game")!!
    }

    private val hashKey by lazy {
        requireArguments().getString("key")!!
    }

    private val title by lazy {
        requireArguments().getString("tt")!!
    }

    private val filterMode by lazy {
        requireArguments().getBoolean("f", true)
    }

    private val filterLocked by lazy {
        requireArguments().getBoolean("ff", true)
    }

    /**
     * Null when absent, and then no preset filter is applied even with filterMode on.
     */
    private val filterKey by lazy {
        requireArguments().getString("k")
    }

    private val filterValue by lazy {
        requireArguments().getString("v")
    }

    private val showUnlimited by lazy {
        requireArguments().getBoolean("u", true)
    }

    override val hasToolbar = true

    override val hasSearchBar = true

    override val titleTextResId = R.string.user_show_picker_title

    override val emptyTextResId = R.string.user_show_picker_empty

    override val endedTextResId = R.string.user_show_picker_ended

    override val multiPage = true

    override val basePageSize = 24

    override val listDividerMargin by lazy {
        resources.dp(10)
    }

    /**
     * Sets the result and finishes the activity. The hash key goes back whether or not goods were
     * picked.
     */
    private val onGoodsPicked: (MarketGoods?) -> Unit = {
        activity.setResult(Activity.RESULT_OK, Intent().apply {
            if (it != null) {
                putExtra("g", FormEncoder.toJson(it))
            }
            putExtra("key", hashKey)
        })
        activity.finish()
    }

    override fun initSearchBar() {
        super.initSearchBar()
        // With no filter set for this page and game, both values are null and the search bar is
        // bound without filters.
        val (promptList, filterCategories) = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.USER_SHOW_PICKER, gameId) ?: (null to null)
        val selectedKey = filterKey
        // With a locked filter, hide the categories that would let the user change it
        val visibleCategories = if (filterMode && filterLocked) filterCategories?.filter { category ->
            category.filterCategory.groups.none { filterGroup ->
                filterGroup.key == selectedKey || filterGroup.choices.any { it.key == selectedKey }
            }
        } else {
            filterCategories
        }

        // Filters are shown only when both the prompt list and the categories exist.
        viewSearchBar.bind(searchListener, if (visibleCategories != null && promptList != null) promptList to visibleCategories else null)
        // The preset filter is applied even when locked; filterValue may be null.
        // The list asks for it also where the search bar has no filters for this page.
        if (filterMode && selectedKey != null) {
            // The adapter and the search bar get the same map, so the first request and the bar's
            // shown state agree.
            adapter.updateFilters(mapOf(selectedKey to filterValue.orEmpty()))
            viewSearchBar.updateFilters(mapOf(selectedKey to filterValue.orEmpty()))
        }
        viewSearchBarContainer.show()
    }

    private val searchListener = object: Listener(this) {

        // Refuses searches once the activity is finishing.
        override fun beforeSearch(): Boolean {
            return !finishing
        }

        override fun onSearch(text: String, filters: Map<String, String>) {
            // Copies the incoming map before the adapter keeps it.
            val filterMap = filters.toMap()
            @Suppress("UNCHECKED_CAST")
            adapter.updateFilters(filterMap as Map<String, String>)
            adapter.updateSearchText(text)
            reload()
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): GoodsViewHolder {
        // The row takes the list's width (the layout is a selected goods' 64dp slot), so the goods' name reads whole.
        return GoodsViewHolder(ImageGalleryViewHolder.inflate(parent.layoutInflater(), parent, false).apply { root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT }, showUnlimited, onGoodsPicked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewToolbar.title = title
        adapter.scrollDelayMs = 0L
    }

    /**
     * The click handler set in init reads goods at click time, so a tap reports whatever the last
     * bind stored, null for the unlimited row.
     */
    class GoodsViewHolder(private val binding: ImageGalleryViewHolder, private val unChecked: Boolean, private val onPicked: (MarketGoods?) -> Unit): RecyclerView.ViewHolder(binding.root), PagingItemBinder<MarketGoods> {

        private var goods: MarketGoods? = null

        private val itemPadding = binding.root.resources.dp(4)

        init {
            binding.root.onClick {
                onPicked(goods)
            }
        }

        override fun bind(dataPosition: Int, item: MarketGoods) {
            goods = item
            // The first entry stands for "unlimited" and picks no goods
            if (dataPosition == 0 && unChecked) {
                goods = null
                binding.goodsIcon.setImageResource(R.drawable.ic_goods_unlimited)
                binding.goodsName.setText(getString(CommonR.string.unlimited))
            } else {
                binding.goodsIcon.setPadding(0, 0, 0, 0)
                binding.goodsIcon.loadImage(item.goodsInfo.iconUrl, item.game)
                binding.goodsName.setText(item.name)
            }
        }
    }

    /**
     * Lowest start page requested so far. It starts at Int.MAX_VALUE so the first request sets it,
     * and it is never reset.
     */
    private var firstPage = Int.MAX_VALUE

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BaseResponse> {
        // Example: requests for pages 1, 2 and 3 leave firstPage at 1, so only page 1 gets the
        // placeholder; a later reload from page 1 gets it again.
        firstPage = minOf(firstPage, startPage)
        val filterMap = adapter.filters
        val request = MarketGoodsListRequest(startPage, pageSize, adapter.searchText, filterMap, gameId)
        val result =  request.getValidatedResult()
        if (result is OkResult) {
            // This list is changed in place, so the placeholder reaches the adapter along with the
            // result.
            val list = (result.data as MarketGoodsResponse).page.items
            // Prepend a placeholder entry for the "unlimited" option
            if (list.isNotEmpty() && showUnlimited && startPage == firstPage) {
                // The placeholder copies the first item with only its id changed. Its data is
                // never shown, since GoodsViewHolder binds position 0 as unlimited whenever
                // showUnlimited is set.
                list.add(0, list[0].copy(id = ""))
            }
        }
        return result
    }
}
