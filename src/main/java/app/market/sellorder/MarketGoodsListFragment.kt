/*
 * Shows a paged list of sell orders for one goods item, which comes from the fragment arguments,
 * with a filter bar above the list and a contract bar below it. Filter changes flow from the bar
 * through FilterChangeListener into the adapter, then reload() runs performRequest, which reads
 * them back with adapter.getFilters(). After initialization, the fragment registers
 * CustomizeGoodsCallback with BrameDorContractManager and starts a contract if none is active. The
 * callback passes contract changes to the LadderTextView in the bottom bar, so those updates only
 * show once initSelectionBar has created that view.
 */
package app.market.sellorder

import filtering.FilterListener
import util.colorOf
import util.dpToPx
import androidx.core.view.get
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import app.like.InspectionThumbnailManager
import app.market.filter.MarketPage
import app.market.filterconfig.PaintWearRange
import app.market.request.MarketGoodsSellOrderRequest as SellOrderRequest
import app.paging.SelectionPolicy
import app.resources.ColorRes
import app.resources.string
import app.ui2.ViewSlideAnimator
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.core.router.Router.RouterArg
import com.netease.buff.market.search.MarketFilterBarView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.ui.detail.BrameDorContractDetailEditActivity
import com.netease.buff.tradeUpContract.ui.view.LadderTextView
import com.netease.buff.databinding.SelectionBarBinding
import listener.ClickListener
import bramedor.BrameDorContractManager
import bramedor.contract.BrameDorContractState
import bramedor.contract.BrameDorContractStrategy
import bramedor.contract.ContractStrategy
import com.netease.buff.R
import order.OrderType

class MarketGoodsListFragment : ListFragment() {

  companion object {}

  /**
   * Reads the RouterArg stored under "_arg". The !! throws on first use of routerArg, goods or
   * goodsArg if arguments are missing or hold another type.
   */
  private val routerArg by lazy {
    (arguments?.getSerializable("_arg") as? RouterArg)!!
  }

  private val goods by lazy { routerArg.goods }

  private val goodsArg by lazy { routerArg.activityArg }

  private val filterListener by lazy { FilterChangeListener() }

  private val customizeListener by lazy { CustomizeGoodsCallback() }

  override val inPager: Boolean = true

  override val hasSearchBar: Boolean = true

  /** The contract's bar ([initSelectionBar]) shows below the list. */
  override val showSelectionBar: Boolean = true

  /**
   * Lazy because converting 60dp to pixels needs resources, which exist only once the fragment has
   * a context.
   */
  override val bottomSpaceOverride: Int? by lazy {
    resources.dpToPx(60)
  }

  override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

  override val listDividerMargins = false

  override val listDividerColor: Int by lazy { colorOf(ColorRes.listDivider) }

  override val monitorCurrencyChanges: Boolean = true

  override val monitorInspectionBackgroundChanges: Boolean = true

  override val titleTextResId: Int = string.goodsList

  override val endedTextResId: Int = string.endListGoods

  /**
   * Reuses the unfiltered ended text, so a filtered list shows the same end message.
   */
  override val endedFilteredTextResId: Int = endedTextResId

  override val emptyTextResId: Int = string.emptyGoods

  override val basePageSize: Int = 24

  override fun onPostInitialize() {
    super.onPostInitialize()
    // Registered here and removed in onDestroyView; the callback writes into ladderTextView.
    BrameDorContractManager.addListener(customizeListener)
    InspectionThumbnailManager.updateOnSwitchChanges(this)
    // A new contract starts here, built around the first item picked on this goods page: its
    // curated slot.
    if (!BrameDorContractState.isContractActive) {
      // Runs only when no contract is active, so coming back to this page keeps the contract
      // already in progress.
      BrameDorContractState.startContract(mutableListOf(), mutableListOf(), null, getString(R.string.default_contract_title), true,
        ContractStrategy(BrameDorContractStrategy.Custom, 0))
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    BrameDorContractManager.removeListener(customizeListener)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Empties the search bar container so that updateFilterBar finds no child and adds its own
    // MarketFilterBarView.
    viewSearchBarContainer.removeAllViews()
  }

  override fun initSearchBar() {
    super.initSearchBar()

    // The show flags default to the values in goods.goodsInfo.
    updateFilterBar(goods)
  }

  private var filterBarView: MarketFilterBarView? = null

  private fun updateFilterBar(
    goods: MarketGoods,
    showESports: Boolean = goods.goodsInfo.showESports,
    showStickerFilter: Boolean = goods.goodsInfo.showStickerFilter,
    showPatchFilter: Boolean = goods.goodsInfo.showPatchFilter
  ) {
    // Reuses the container's first child when one exists, which assumes that child is a
    // MarketFilterBarView; otherwise it creates the bar at full width and wrapped height.
    val filterBar =
      if (viewSearchBarContainer.childCount == 0) {
        MarketFilterBarView(activity).also {
          viewSearchBarContainer.addView(it, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
      } else {
        viewSearchBarContainer[0] as MarketFilterBarView
      }
    // Only offered when the range is a [min, max] pair and every choice is a pair as well
    val paintWearConfig: PaintWearRange.Config? = goods.paintWearChoices?.takeIf {
      // For example, range [0.0, 1.0] with choices [[0.0, 0.07], [0.07, 0.15]] builds a config. An
      // empty or null choice list, a range that is not two values, or any choice that is not a
      // pair gives null.
      it.isNotEmpty() && goods.paintWearRange?.size == 2 && goods.paintWearChoices?.all { it?.size == 2 } ?: false
    }
        ?.let { PaintWearRange.Config(minRange = goods.paintWearRange!![0], maxRange = goods.paintWearRange!![1], choices = goods.paintWearChoices!!.map { PaintWearRange.RangeItem(it) }) }
    // Built from the choices without the pair check, so side filters still get them when
    // paintWearConfig is null.
    val paintWears = goods.paintWearChoices?.map { PaintWearRange.RangeItem(it) }?.toMutableList()
    val fadeRange = FadeRange.Config
    // Patch and sticker/charm filters are built only when their flags are true; otherwise null is
    // passed.
    val sideFilters = MarketFilterBarView.sideFiltersCreator(
      gameId = goods.game,
      assetTags = goods.assetTags,
      paintSeedFilters = goods.paintSeedFilters,
      patchesFilter = if (showPatchFilter) FilterHelper.getPatchFilter(game = goods.game) else null,
      stickerCharmsFilter = if (showStickerFilter) FilterHelper.getStickerCharmFilter(game = goods.game, true) else null,
      paintWears = paintWears,
      paintWearRange = goods.paintWearRange,
      nameTag = goods.isCanSearchByNameTag,
      showESportsFilter = showESports,
      fadeRange = fadeRange.fromGoods(goods),
      expandable = true,
      charm = goods.isSupportCharm
    )
    // Starts from the filters given in the activity arguments, or none. Patch values are enabled
    // only when the app config lists this game.
    filterBar.bindFilters(
      game = goods.game,
      showEditor = false,
      filters = goodsArg.filters ?: mapOf(),
      filterListener = filterListener,
      orderBy = goods.sortFilter,
      assetPatchEnabled = PersistentConfig.appConfigOrDefault.value.patchValueActivate.contains(goods.game),
      paintWearConfig = paintWearConfig,
      fadeRange = fadeRange.fromGoods(goods),
      sideFilters = sideFilters.filterCategoryWrappers,
      marketPage = MarketPage.MARKET_SINGLE_SELLING,
      paintSeedFilters = goods.paintSeedFilters,
      autoApply = true
    )
    filterBarView = filterBar
  }

  /**
   * Each page request carries the adapter's current filters plus the goods' fixed tag fields. It
   * always asks for sell orders and never reads from the cache.
   */
  override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
    return SellOrderRequest(
      gameId = goods.game,
      goodsId = goods.id,
      pageNum = startPage,
      pageSize = pageSize,
      filters = adapter.getFilters(),
      extraTagIds = goods.extraTagIds,
      wearlessSticker = goods.wearlessSticker,
      proplayer = goods.proplayer,
      tournamentTeam = goods.tournamentTeam,
      tournament = goods.tournament,
      orderType = OrderType.SELL,
      fromCache = false
    ).requestWithHttpSucceed()
  }

  /**
   * Host's base bottom padding; offsets reported later are added on top of it.
   */
  private var bottomBarBasePadding = 0
  private var ladderTextView: LadderTextView? = null
  /**
   * Ensures only one offset listener is added to the host, however often initSelectionBar runs.
   */
  private var offsetListenerAdded = false

  override fun initSelectionBar() {
    super.initSelectionBar()

    bottomBarBasePadding = 0

    // Clears the previous bar so that repeated calls don't stack inflated layouts.
    viewStickyBottomBar.removeAllViews()
    val ladderBinding = SelectionBarBinding.inflate(layoutInflater, viewStickyBottomBar, true)
    ladderTextView = ladderBinding.ladderViewFRLeft.apply {
      // Seeded with a copy of the current ingredients and collapsed; later changes arrive through
      // CustomizeGoodsCallback.
      update(cartList = BrameDorContractState.ingredients.toMutableList(), isExpanded = false)
      setOnCounterClickListener(object : ClickListener() {
        override fun onViewClick(view: View) {
          BrameDorContractDetailEditActivity.start(activity)
        }
      })
    }
    ViewSlideAnimator.showWithSlide(viewStickyBottomBar)

    (activity as? MarketGoodsRouter.Host)?.let { host ->
      if (!activity.finishing) {
        // Example: a base padding of 48 and a later offset of 20 give a bottom padding of 68.
        val basePadding = host.getSelectionBarPadding()
        if (bottomBarBasePadding == 0) {
          bottomBarBasePadding = basePadding
        }

        viewStickyBottomBar.setPadding(
            viewStickyBottomBar.paddingLeft,
            viewStickyBottomBar.paddingTop,
            viewStickyBottomBar.paddingRight,
            basePadding
        )

        // Checked again on each offset, since the activity may start finishing after registration.
        // Registered once per fragment. The listener reads the current bar each time it runs.
        val firstRegistration = !offsetListenerAdded
        offsetListenerAdded = true
        // The lambda reads viewStickyBottomBar and bottomBarBasePadding when it runs, not when it
        // is registered.
        if (firstRegistration) host.addOffsetListener { offset ->
          if (!activity.finishing) {
            viewStickyBottomBar.setPadding(
                viewStickyBottomBar.paddingLeft,
                viewStickyBottomBar.paddingTop,
                viewStickyBottomBar.paddingRight,
                bottomBarBasePadding + offset
            )
          }
        }
      }
    }

  }

  override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): SellOrderViewHolder {
    // Every row is the same view type, whatever viewType is, and each holder gets the page's
    // goods.
    val view = GoodsItemFullWidthView(parent.context)
    return SellOrderViewHolder(view, goods)
  }

  private inner class FilterChangeListener : FilterListener(this@MarketGoodsListFragment) {
    override fun onFilterChanged(toastText: String?, filters: Map<String, String>) {
      // Filters must reach the adapter before reload, because performRequest reads them from
      // there.
      adapter.updateFilters(filters)
      reload()
    }
  }

  private inner class CustomizeGoodsCallback : BrameDorContractManager.Listener() {
    override fun onUnknownError() {
      // An unknown contract error closes the whole hosting activity.
      this@MarketGoodsListFragment.activity.finish()
    }

    override fun onBrameDorDataChanged(goods: CustomizeGoods) {
      // Events that arrive before initSelectionBar creates ladderTextView are dropped.
      ladderTextView?.addGoods(goods)
    }

    override fun onCurrentReturnInfoChange(goodsList: List<CustomizeGoods>) {
      ladderTextView?.refresh(goodsList)
    }

    override fun onSelectedCommoditiesChanged(initPos: Int, updateGoods: CustomizeGoods) {
      ladderTextView?.replaceGoods(initPos, updateGoods)
    }
  }

}
