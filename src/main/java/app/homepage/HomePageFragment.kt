/*
 * Shows the market home page as a list of line items inside the market pager. performRequest
 * fetches a HomePageResponse, or reuses the cached one after a configuration change, drops
 * bookmark entries, and turns each page into lines sized to the current grid count.
 * createDataViewHolder maps the five line types to holders, and grid rows are built and resized by
 * createGridsRow and bindGridsRow. A sticky header view must be inflated before its item
 * decoration is first read, and that decoration is rebuilt on configuration change.
 * homePageResponse and configurationChanged carry state between onConfigurationChanged,
 * parseResponse and performRequest.
 */
package app.homepage

import androidx.recyclerview.widget.RecyclerView
import delegates.ViewProperties
import filtering.FilterHelperContract as FilterContract
import markettabs.FilterEvents as TabSwitchNotifier
import extensions.dimen
import extensions.exhaustive
import extensions.gone
import extensions.invisible
import util.layoutInflater
import com.netease.buff.databinding.HeaderBinding
import com.netease.buff.databinding.HomePageHeaderBinding
import com.netease.buff.databinding.HomePageSearchBinding
import com.netease.buff.databinding.SimpleLineBinding
import app.endpoints.OkResult
import app.homepage2.HomePageHeaderHolder
import app.homepage2.HomePageLineHolder
import app.homepage2.HomePageSearchHolder
import app.homepage2.RowContainerHolder
import app.homepage2.SimpleLineHolder
import app.homepage2.StickyHeaderDecoration
import app.homepage2.StickyHeaderHolder
import app.like.InspectionThumbnailManager
import com.netease.buff.core.model.jumper.Entry
import app.paging.PagingAdapter
import api.BaseResponse
import android.widget.FrameLayout
import app.market.filterconfig.FilterOrigin
import app.market.request.HomePageRequest
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.resources.DimenRes
import resources.ResourceIds
import app.search.SearchKeywordRecord
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.activity.market.MarketFragment
import com.netease.buff.market.model.HomePageLineItem
import com.netease.buff.market.network.response.HomePageLineResponse
import com.netease.buff.market.network.response.HomePageResponse
import com.netease.buff.market.search.HomePageSearchView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.widget.util.LazyWrapper
import kotlin.math.min

class HomePageFragment : ListFragment() {
	companion object {
		fun create(): HomePageFragment {
			return HomePageFragment()
		}
	}

	/**
	 * Passes search requests to the parent MarketFragment after dropping null filter values, so
	 * {"a" to "1", "b" to null} is forwarded as {"a" to "1"}; searches are disabled once the
	 * fragment is finishing.
	 */
	inner class SearchViewContract(val fragment: HomePageFragment) : HomePageSearchView.SearchListener {
		override val isEnabled: Boolean
			get() = !fragment.finishing

		override fun onSearch(text: String, filters: Map<String, String?>, triggerFilterHelper: FilterHelper?) {
			// The keyword is saved even when the parent is not a MarketFragment and the forward
			// call is skipped.
			SearchKeywordRecord(text).save()
			(fragment.parentFragment as? MarketFragment)?.forwardSearch(true, text, filters.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(), triggerFilterHelper)
		}
	}

	override val titleTextResId = com.netease.buff.R.string.text_449
	override val emptyTextResId = com.netease.buff.R.string.empty_417
	override val endedTextResId = com.netease.buff.R.string.empty_418
	override val endedFilteredTextResId = endedTextResId
	override val inPager = true
	override val multiPage: Boolean = true
	override val hasSearchBar = true
	override val hasToolbar = false
	override val hasNavBar = false
	override val listDivider = false
	override val fadeTopEdge = false
	override val showSelectionBar = true
	override val monitorCurrencyChanges = true
	override val monitorGameSwitch = true
	override val monitorInspectionBackgroundChanges = true
	override val allowGoTop = true
	override val style = ListFragment.ListStyle.LIST

	/**
	 * The negative margin shifts the list content up by the market header height.
	 */
	override val contentTopMargin = -com.netease.buff.market.activity.market.MarketFragment.headerHeight

	/**
	 * Set only in onConfigurationChanged; performRequest reads it to choose the cached response
	 * and clears it, and reloadMinDurationOverride reads it to skip the minimum reload duration.
	 */
	private var configurationChanged = false

	private val assetGridsHelper by ViewProperties.fragmentLazy(this) {
		AssetGridsHelper(activity, "home")
	}

	private val searchViewContract by ViewProperties.fragmentLazy(this) {
		SearchViewContract(this)
	}

	private var filterHelper: FilterHelper? = null

	private val gridSpacing by ViewProperties.fragmentLazy(this) {
		dimen(DimenRes.grid_spacing)
	}

	private var homePageResponse: HomePageResponse? = null

	/**
	 * Registered in onPostInitialize and unregistered in onDestroyView; only a tab change reloads,
	 * wrapped in runOnShown like the game switch and login paths.
	 */
	private val tabChangeListener = object : TabSwitchNotifier.Listener {
		override fun onTabsChanged(targetTab: Int) {
			runOnShown {
				reload()
			}
		}

		override fun onSelectTab(targetTab: Int) {}

		override fun onTabsUpdated() {}
	}

	/**
	 * The numbers must match the branches of createDataViewHolder: both goods types share 1, sell
	 * orders use 0, banner 2, header 3 and divider 4, and exhaustive makes a new LineType fail to
	 * compile until it is mapped.
	 */
	override fun getAdapterItemViewType(item: Any, position: Int) = when ((item as HomePageLineItem).type) {
		HomePageLineItem.LineType.MARKET_GOODS, HomePageLineItem.LineType.MARKET_GOODS_RENT -> 1
		HomePageLineItem.LineType.SELL_ORDER -> 0
		HomePageLineItem.LineType.BANNER -> 2
		HomePageLineItem.LineType.HEADER -> 3
		HomePageLineItem.LineType.BOTTOM_DIVIDER -> 4
	}.exhaustive

	/**
	 * After a configuration change the reload rebuilds lines from the cached response, so no
	 * minimum duration is imposed; null keeps the base class default.
	 */
	override val reloadMinDurationOverride: Long? get() = if (configurationChanged) 0L else null

	/**
	 * Handed to the row holders so a rebound row is resized to the current grid count.
	 */
	private val gridsRowBinder: (LinearLayout) -> Unit = { row ->
		bindGridsRow(row)
	}

	private lateinit var stickyHeaderView: View

	/**
	 * StickyHeaderHolder captures gridCount when it is built, so the LazyWrapper is reset on
	 * configuration change to rebuild it. get() needs stickyHeaderView, which is set in
	 * onPostInitialize.
	 */
	private val stickyHeaderItemDecoration by ViewProperties.fragmentLazy(this) {
		LazyWrapper {
			StickyHeaderDecoration(viewList, StickyHeaderHolder(HeaderBinding.bind(stickyHeaderView), viewList, assetGridsHelper.gridCount, @Suppress("UNCHECKED_CAST") (adapter as PagingAdapter<HomePageLineItem, HomePageLineResponse>), this))
		}
	}

	override fun initSearchBar() {
		super.initSearchBar()
		// The base search bar is emptied and hidden; the search view is shown in the banner row
		// (view type 2) instead.
		viewSearchBarContainer.removeAllViews()
		viewSearchBarContainer.invisible()
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		assetGridsHelper.onConfigChanged()
		// Before initialization the list and the lateinit sticky header do not exist yet. The old
		// decoration is removed before reset, because reset drops the only reference to it.
		if (initialized) {
			viewList.removeItemDecoration(stickyHeaderItemDecoration.get())
			stickyHeaderItemDecoration.reset()
			viewList.addItemDecoration(stickyHeaderItemDecoration.get())
			configurationChanged = true
			reload()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		TabSwitchNotifier.unregister(tabChangeListener)
		filterHelper?.onDestroy()
	}

	override fun onGameSwitched() {
		super.onGameSwitched()
		runOnShown {
			reload()
		}
	}

	override fun onLoggedIn() {
		initFilterHelper()
		runOnShown {
			reload()
		}
	}

	override fun onPostInitialize() {
		super.onPostInitialize()
		// Warms the view pool off the main thread so bindGridsRow can obtain asset views from it.
		launchOnWorkers {
			assetGridsHelper.viewPool()
		}
		TabSwitchNotifier.register(tabChangeListener)

		// Must run before stickyHeaderItemDecoration.get(), which binds this view.
		stickyHeaderView = inflateStickyHeader()
		viewList.addItemDecoration(stickyHeaderItemDecoration.get())

		InspectionThumbnailManager.updateOnSwitchChanges(this)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewListPageRoot.setClipChildren(true)
		// Pull-to-refresh is turned off; reloads come from tab, game, login and configuration
		// events.
		viewRefreshView.isEnabled = false
		viewSearchBarContainer.gone()
	}

	override fun parseResponse(result: OkResult<*>): Pair<*, *> {
		// Kept so that a reload after a configuration change can rebuild lines for the new grid
		// count without a network call.
		homePageResponse = (result.data as HomePageLineResponse).homePageResponse
		return super.parseResponse(result)
	}

	override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
		val localHomePageResponse = homePageResponse
		// The cache is used only when both the flag is set and a response exists; the flag is
		// cleared either way, so the next reload fetches again.
		val homePageResult = if (configurationChanged && localHomePageResponse != null) OkResult(localHomePageResponse) else HomePageRequest(PersistentConfig.currentGame, resources).call()
		configurationChanged = false
		// 过滤掉收藏分区
		val result = when (homePageResult) {
			is OkResult -> {
				// Items whose entry type is BOOKMARKS are removed from a copied page; all other
				// response fields are kept.
				val response = homePageResult.data
				val page = response.page
				homePageResult.copy(response.copy(page = page.copy(items = page.items
						.filterNot { it.entry?.type == Entry.Type.BOOKMARKS.value }
						.toMutableList())))
			}
			is MessageResult -> homePageResult
		}
		return result.toLineResult()
	}

	private fun ValidatedResult<HomePageResponse>.toLineResult(): ValidatedResult<BaseResponse> = when (this) {
		is OkResult -> {
			val response = this.data
			// Tags are refreshed against a sample view, and asset info is preloaded for every sell
			// order before the lines are built.
			response.page.items.forEach { item ->
				item.sellOrderList.forEach { goods ->
					goods.refreshTags(assetGridsHelper.sampleView())
					AssetView.preload(goods.assetInfo)
				}
			}
			// Grid count decides how goods are split into lines. pageSize is the line count of
			// this page, and totalCount assumes every page has the same count, e.g. 12 lines × 5
			// pages = 60.
			val lineItems = HomePageLineItem.buildLines(response.page, assetGridsHelper.gridCount, resources)
			val page = HomePageLineResponse.Page(lineItems)
			page.pageNum = response.page.pageNum
			page.pageSize = lineItems.size
			page.totalCount = lineItems.size * response.page.totalPage
			page.totalPage = response.page.totalPage
			val lineResponse = HomePageLineResponse(page, this.data)
			OkResult(lineResponse)
		}
		is MessageResult -> this
	}

	/**
	 * Trims or extends the row to gridCount children. With 5 children and a count of 3, the view
	 * at index 3 is removed twice, the remaining 3 are resized, and the add loop (5 until 3) is
	 * empty. With 2 children and a count of 4, both are resized and 2 pooled views are added.
	 */
	fun bindGridsRow(row: LinearLayout) {
		val existCount = row.childCount
		val targetCount = assetGridsHelper.gridCount
		// Zero or negative grid counts fail here rather than producing an empty row.
		require(targetCount > 0) { "target grid count is $targetCount" }

		while (row.childCount > targetCount) {
			row.removeViewAt(targetCount)
		}

		val width = assetGridsHelper.gridWidth
		val gridSpacing = gridSpacing

		// 从头开始处理
		repeat(row.childCount) {
			val existView = row.getChildAt(it)
			// Children are cast to AssetView, so the row must only hold views from the asset view
			// pool.
			val lp = existView.layoutParams as LinearLayout.LayoutParams
			lp.width = width
			// Only children after the first get a start margin, giving one spacing between
			// neighbouring cells.
			if (it != 0) {
				lp.marginStart = gridSpacing
			}
			(existView as AssetView).updateExpectedWidth(width)
			existView.layoutParams = lp
		}

		for (index in existCount until targetCount) {
			val view = assetGridsHelper.viewPool().obtain()
			val lp = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
			if (index != 0) {
				lp.marginStart = gridSpacing
			}
			row.addView(view, lp)
		}
	}

	fun createGridsRow(parent: ViewGroup): LinearLayout {
		return LinearLayout(parent.context).apply {
			orientation = LinearLayout.HORIZONTAL
			val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
			// 顶部得有padding
			setPadding(gridSpacing, gridSpacing, gridSpacing, 0)
			layoutParams = lp
			bindGridsRow(this)
		}
	}

	override fun reload() {
		// The sticky header is hidden before the list content is reloaded.
		stickyHeaderView.gone()
		super.reload()
	}

	/**
	 * Creates the helper on first use, but it can still return null when the market selling page
	 * has no filter items.
	 */
	fun obtainFilterHelper(): FilterHelper? {
		if (filterHelper == null) {
			initFilterHelper()
		}

		return filterHelper
	}

	fun initFilterHelper() {
		// With no filters found, the list is empty and the helper is set to null. Any previous
		// helper is destroyed before it is replaced.
		val (game, items) = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.MARKET_SELLING) ?: PersistentConfig.currentGame to emptyList()
		filterHelper?.onDestroy()

		filterHelper = if (items.isNotEmpty()) {
			val mutableItems = items.toMutableList()
			val normalWear = FilterHelper.createConfigurationWrapper(game, FilterOrigin.MARKET_HOMEPAGE)
			// When a configuration wrapper exists, it is placed first in the list and
			// hasBottomLine is true.
			val hasBottomLine = if (normalWear != null) {
				mutableItems.add(0, normalWear)
				true
			} else {
				false
			}

			FilterHelper(object : FilterContract {
				override fun isActive(): Boolean =
					searchViewContract.isEnabled

				override fun onSearch(text: String?, filters: Map<String, String>) {
					// Null text becomes an empty string, and the filterHelper field is read when
					// the search runs, not when the contract is created.
					searchViewContract.onSearch(text ?: "", filters, filterHelper)
				}
			}, mutableItems, game, hasBottomLine)
		} else {
			null
		}
	}

	private fun inflateStickyHeader(): View {
		// Inflated without a parent; the layout params are supplied by addView below.
		val header = layoutInflater.inflate(ResourceIds.home_page_sticky_header, null, false)
		// The header is put at the top of the refresh view's container, so it overlays the start
		// of the list.
		binding!!.contentContainer.addView(header, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		return header
	}

	override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
		0 -> {
			val row = createGridsRow(parent)
			// The item lookup returns the item's sell orders capped at its count: with 10 orders
			// and a count of 6 it returns the first 6, with a count of 20 all 10, and with a null
			// count, item or list it returns null.
			HomePageLineHolder(row, gridsRowBinder) { index ->
				(adapter.items[index] as HomePageLineItem).homePageItem?.sellOrderList?.run {
					subList(0, min(size, (adapter.items[index] as HomePageLineItem).homePageItem?.count ?: return@run null))
				}
			}
		}
		1 -> {
			val row = createGridsRow(parent)
			RowContainerHolder(row, gridsRowBinder)
		}
		2 -> {
			// Each new banner holder rebuilds the filter helper, destroying the previous one.
			initFilterHelper()
			val searchView = HomePageSearchView(parent.context)
			HomePageSearchHolder(searchView, this, searchViewContract)
		}
		3 -> {
			val binding = HomePageHeaderBinding.inflate(parent.layoutInflater(), parent, false)
			HomePageHeaderHolder(binding, this)
		}
		4 -> {
			val binding = SimpleLineBinding.inflate(parent.layoutInflater(), parent, false)
			SimpleLineHolder(binding)
		}
		else -> throw IllegalStateException("unknown viewType: $viewType")
	}
}
