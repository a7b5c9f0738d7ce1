/*
 * A grid list fragment that lets the user pick market goods, up to a maximum count. The picks live
 * in selectedGoodsItems and are mirrored in a ladder view at the bottom of the page. Tapping a
 * goods card adds it to both, unless its goods id is already picked or the limit is reached. The
 * selection comes in encoded in the arguments, is restored from saved state, and leaves through
 * the activity result as a ListContainer of encoded items. The ladder's counter click either opens
 * a detail screen with request code 1, whose result replaces the selection or finishes the
 * activity, or returns the selection at once, depending on the launched-by-external flag.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import app.paging.SelectionPolicy
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.updatePaddingRelative
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.ListContainer
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.view.goodsList.AssetView
import delegates.viewLazy
import android.widget.FrameLayout
import extensions.colorCompat
import util.dimenPx
import util.dpToPx
import extensions.drawableCompat
import utils.fadeIn
import extensions.setDebouncedOnClickListener
import app.discovery.ui.MarketGoodsHolder
import ladder.LadderItem
import app.market.request.MarketGoodsListRequest
import res.ColorR
import res.DimenR
import res.DrawableR
import res.IdR
import res.StringR
import ui.dialog.FormEncoder
import app.ui2.ViewPool

class SelectorGoodsPickerFragment : ListFragment() {

    companion object {
        private const val KEY_LAUNCHED_BY_EXTERNAL = "l"
        private const val KEY_MAX_COUNT = "m"
        private const val KEY_INIT_SELECTED_GOODS = "g"

        /**
         * Packs the three values into the arguments under the one-letter keys. The selection
         * string must use the two-level encoding that parseArguments reads.
         */
        fun newInstance(launchByExternal: Boolean, maxCount: Int, initSelectedGoodsItemsStr: String): SelectorGoodsPickerFragment {
            val instance = SelectorGoodsPickerFragment()
            instance.arguments = bundleOf(
                    KEY_LAUNCHED_BY_EXTERNAL to launchByExternal,
                    KEY_MAX_COUNT to maxCount,
                    KEY_INIT_SELECTED_GOODS to initSelectedGoodsItemsStr)
            return instance
        }

        /**
         * Decodes the outer ListContainer, then each of its strings as a SelectedGoodsItem.
         * Strings that fail to decode are dropped, and a missing argument or a failed outer decode
         * gives an empty list. For example, a container of three strings with one bad string
         * yields two items.
         */
        fun parseArguments(arguments: Bundle): List<SelectedGoodsItem> = (
                FormEncoder.decodeIn<ListContainer>(arguments.getString(KEY_INIT_SELECTED_GOODS) ?: "")?.items?.mapNotNull {
                    FormEncoder.decodeIn<SelectedGoodsItem>(it)
                } ?: listOf())
    }

    /**
     * Replaces the list's bottom space with 60dp in pixels, computed once on first access.
     */
    override val bottomSpaceOverride: Int? by lazy { resources.dpToPx(60) }

    override val emptyTextResId = StringR.goodsPickerEmpty

    override val endedTextResId = StringR.goodsPickerEnded

    override val hasSearchBar = true

    override val hasToolbar = true

    override val style = ListFragment.ListStyle.GRIDS

    override val titleTextResId = StringR.goodsPickerTitle

    /**
     * Holds the working selection in pick order and feeds the ladder, the saved state and both
     * results. Adds from the card callback stay within maxCount. Replacement from a result or from
     * saved state is not capped.
     */
    private val selectedGoodsItems = mutableListOf<SelectedGoodsItem>()

    private val launchedByExternal by lazy { requireArguments().getBoolean(KEY_LAUNCHED_BY_EXTERNAL) }

    /**
     * A missing key reads as 0, and then every card tap shows the limit toast.
     */
    private val maxCount by lazy { requireArguments().getInt(KEY_MAX_COUNT) }

    /**
     * Parsed once per fragment instance and reused each time the view is created.
     */
    private val initSelectedGoods by lazy {
        parseArguments(requireArguments())
    }

    private val ladderView by viewLazy {
        // The ladder gets maxCount at construction, so it must be read after the arguments are
        // set.
        SelectorGoodsLadderView(activity, null, 0, maxCount).apply {
            id = IdR.selectorLadderView
        }
    }

    private val finishView by viewLazy {
        TextView(context).apply {
            textSize = 12f
            text = getString(StringR.goodsPickerFinish)
            setTextColor(this@SelectorGoodsPickerFragment.colorCompat(ColorR.finishButtonText))
            background = drawableCompat(DrawableR.finishButtonBackground)
            gravity = Gravity.CENTER
            val h = dimenPx(DimenR.finishButtonPadding)
            updatePaddingRelative(start = h, end = h)
            id = IdR.selectorFinishButton
        }
    }

    /**
     * This is created on first use, which comes when initSearchBar asks it for sort options, after
     * viewSearchBar exists.
     */
    private val priceToggleHelper by lazy { SortToggleHelper.create(activity, viewSearchBar, SearchView.SideIcon.TERTIARY) }

    private val searchListener = object : SearchListener(this) {
        // The query and filters are stored on the adapter before reload, because performRequest
        // reads them from there.
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.filters = filters
            adapter.searchText = text
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        override fun onSortSelected(index: Int) {
            priceToggleHelper.select(index)
        }
    }

    override fun initSearchBar() {
        viewSearchBar.bind(searchListener, FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.PUBLISH_SELECTOR_GOODS, PersistentConfig.currentGame(), true), tertiaryIcons = priceToggleHelper.sortOptions())
    }

    /**
     * Request code 1 matches the detail launch in the counter click. A result that is not OK or
     * has no data returns early, and so it also skips the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return
            }
            val actionDone = data.getBooleanExtra("goods selector action done", false)
            // In the external case, once the detail screen reports the action done, its whole
            // intent is passed on as this activity's result. In every other case, its items
            // replace the selection and the grid is rebound.
            if (launchedByExternal && actionDone) {
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            } else {
                val items = FormEncoder.decodeIn<ListContainer>(data.getStringExtra("goods selector items") ?: "")?.items?.mapNotNull {
                    FormEncoder.decodeIn<SelectedGoodsItem>(it)
                } ?: listOf()
                selectedGoodsItems.clear()
                selectedGoodsItems.addAll(items)
                ladderView.setItems(items.map { LadderItem.from(it.goods) })
                adapter.notifyDataSetChanged()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Creates the view pool on a worker thread ahead of first use
        launchOnWorkers {
            viewPool
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the selection in the same two-level encoding under "goods", which onViewCreated
        // decodes.
        outState.putString("goods", FormEncoder.encodeOut(ListContainer(selectedGoodsItems.map { FormEncoder.encodeOut(it) })))
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ladder lies full width along the bottom of the page root.
        viewListPageRoot.addView(ladderView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Only the external launch opens the detail screen. Otherwise the counter returns the
        // current picks without the action-done flag.
        ladderView.setOnCounterClickListener {
            if (launchedByExternal) {
                SelectorGoodsDetailActivity.launch(fragment = this@SelectorGoodsPickerFragment, isSelect = false, maxCount = maxCount, selectedItems = selectedGoodsItems, requestCode = 1)
            } else {
                activity.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("goods selector items", FormEncoder.encodeOut(ListContainer(selectedGoodsItems.map {
                        FormEncoder.encodeOut(it)
                    })))
                })
                activity.finish()
            }
        }
        // The selection is seeded from the arguments first. Saved state, when present, then
        // overrides it below, so a recreated fragment keeps picks made after launch.
        selectedGoodsItems.clear()
        selectedGoodsItems.addAll(initSelectedGoods)
        ladderView.setItems(initSelectedGoods.map { LadderItem.from(it.goods) })
        // The button sits at the end of the toolbar's bar, as high as the bar.
        (viewToolbar.titleView.parent as ViewGroup).addView(finishView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END))
        finishView.fadeIn()
        // Unlike the counter, this result carries the action-done flag, which is the same flag
        // onActivityResult checks on the detail screen's result.
        finishView.setDebouncedOnClickListener {
            activity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("goods selector items", FormEncoder.encodeOut(ListContainer(selectedGoodsItems.map {
                    FormEncoder.encodeOut(it)
                })))
                putExtra("goods selector action done", true)
            })
            activity.finish()
        }
        // The same decoding as parseArguments is used here, so a corrupt saved string leaves an
        // empty selection instead of the initial one.
        savedInstanceState?.getString("goods")?.let { itemsData ->
            val items = FormEncoder.decodeIn<ListContainer>(itemsData)?.items?.mapNotNull {
                FormEncoder.decodeIn<SelectedGoodsItem>(it)
            } ?: listOf()
            selectedGoodsItems.clear()
            selectedGoodsItems.addAll(items)
            ladderView.setItems(selectedGoodsItems.map { LadderItem.from(it.goods) })
        }
    }

    /**
     * Each page request uses the adapter's current filters and search text and the current game
     * id.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
            MarketGoodsListRequest(page = startPage, pageSize = pageSize, filters = adapter.filters, gameId = PersistentConfig.currentGame(), searchText = adapter.searchText).execute()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): MarketGoodsHolder {
        // Cards take their views from the shared pool, which must yield AssetView instances or the
        // cast fails. The picked price prefers displayPrice and falls back to sellMinPrice. The
        // limit is checked before duplicates. With maxCount 3 and three items picked, tapping an
        // already picked card shows the limit toast, not the duplicate toast.
        return MarketGoodsHolder(viewPool.acquire() as AssetView, onSelected = { marketGoods ->
            SelectedGoodsItem(marketGoods.goods, marketGoods.displayPrice ?: marketGoods.sellMinPrice).let {
                if (selectedGoodsItems.size < maxCount) {
                    if (selectedGoodsItems.any { sgi ->
                                sgi.goods.id == it.goods.id
                            }) {
                        toastShort(getString(StringR.goodsAlreadySelected))
                    } else {
                        selectedGoodsItems.add(it)
                        ladderView.addItem(LadderItem.from(marketGoods.goods))
                    }
                } else {
                    toastShort(getString(StringR.goodsSelectionLimitReached))
                }
            }
        })
    }

    /**
     * Both the worker warm-up in onPostInitialize and createDataViewHolder use this pool, and
     * whichever touches it first creates it.
     */
    private val viewPool by viewLazy { ViewPool.create(activity) }

}
