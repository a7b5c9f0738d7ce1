/*
 * Shows one seller's package-deal listings for one game in a paged list, with a filter toolbar
 * that starts as the list header and moves into an overlay above the list once that header scrolls
 * away. The game id comes from the fragment arguments and the seller id from the JSON-parsed
 * profile. filterListener stores the chosen filters in adapter.footerParams, performRequest sends
 * them with paging and grid settings, and parseResponse unpacks the page. reload and onReload turn
 * pull-to-refresh off, and parseResponse or a handled failure turns it back on. onPostInitialize
 * must run layoutHeader before the scroll listener reads headerHeight, and it registers the
 * refresh listener that onDestroyView removes.
 */
package com.netease.buff.package_deal.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.activity.list.PackageAssetGridsHelper
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.UserProfile
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.databinding.PackageDealBinding
import decoration.SpacingItemDecoration
import delegates.fragmentScoped
import features.AppFeatureFlags
import search.SearchCallback
import ui.dialog.FormEncoder as JsonIO
import app.like.InspectionThumbnailManager
import com.netease.buff.market.network.response.SellingOrdersResponse
import order.OrderType
import origin.OriginPage
import app.paging.SelectionPolicy
import refresh.RefreshManager
import app.market.request.SellingOrdersRequest
import com.netease.buff.R
import app.endpoints.OkResult
import router.ListingRouter
import extensions.color
import extensions.dimen
import util.dpToPx
import extensions.drawable
import extensions.hide
import util.lazyValue
import extensions.show
import viewholder.PackageDealHeaderViewHolder
import melnotec.MelnoTecViewHolder
import app.badge.FilterToolbar
import drawable.WrappedDrawable
import kotlin.math.pow

class PackageUserListingFragment : ListFragment() {

    companion object {

    }

    override var hasSearchBar = false

    override val inPager = true

    override val monitorCurrencyChanges = true

    override var monitorGameSwitch = false

    override val style = ListStyle.LIST

    override val titleTextResId: Int = R.string.package_listing_title

    override val emptyTextResId: Int = R.string.package_listing_empty

    /**
     * The ended text is the empty text, and the filtered ended text below is the same again, so
     * all three show one string.
     */
    override val endedTextResId: Int = this.emptyTextResId

    override val endedFilteredTextResId: Int = this.endedTextResId

    /**
     * Each holder gets gridsHelper's current grid count and size. Its cells come from the helper's
     * shared view cache rather than being inflated per row.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): MelnoTecViewHolder {
        return MelnoTecViewHolder(MelnoTecView(parent.context), { view ->
            view.setGrids(gridsHelper.gridCount(), gridsHelper.gridSize()) { gridsHelper.viewCache().obtain() }
        }, originPage = OriginPage.USER_PAGE, addPayMethods = true)
    }

    fun createListLayoutParams() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun createLayoutParams() = createListLayoutParams()

    override val header: ViewGroup
        get() = this.headerContainer

    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        // No divider is drawn above adapter position 1. Every other position uses the base class
        // rule.
        if (position == 1) {
            return false
        }
        return super.allowDividerAtAdapterPosition(position)
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return PackageDealHeaderViewHolder(this.header)
    }

    private val packageAssetView by lazyValue {
        FilterToolbar(requireContext(), orderTypeForSellAndRent = OrderType.SELL)
    }

    private val gridsHelper by fragmentScoped(this) {
        PackageAssetGridsHelper(hostActivity, "shop-package-listing-package")
    }

    private lateinit var gameId: String

    private var headerHeight = 0

    /**
     * Parsed once, on first use, from the userId string in the router arguments. The !! throws if
     * the arguments are not ListingRouter.Args or if parsing yields null.
     */
    private val userProfile: UserProfile by lazy {
        (requireArguments().getSerializable("_arg") as? ListingRouter.Args)!!.run {
            JsonIO.converter.fromJson(userId, UserProfile::class.java, false, false)!!
        }
    }

    private var shadowAnimator: Animator? = null

    override fun onDestroyView() {
        // The animator is cancelled so its update listener stops touching the overlay of a
        // destroyed view.
        shadowAnimator?.cancel()
        RefreshManager.unregister(refreshListener)

        // The header is detached from any old parent because Android refuses to add a view that
        // already has a parent.
        header.parent?.let {
            (it as? ViewGroup)?.removeView(header)
        }

        super.onDestroyView()
    }

    override fun onEmpty() {
        if (finishing) {
            return
        }

        viewEmptyView.setText(R.string.package_listing_no_result)
        // The toolbar's count is set to "0" here, while onLoaded sets it from the page total.
        packageAssetView.setGameCount("0")

        super.onEmpty()
    }

    override fun onLazyInit() {
        // Set before super so the base lazy initialisation already sees no scroll delay.
        adapter.scrollDelayMs = 0
        super.onLazyInit()
    }

    override fun onReload() {
        super.onReload()

        viewRefreshView.show()
        // The refresh view is shown but disabled, so a pull cannot start a second load.
        // parseResponse enables it again.
        viewRefreshView.isEnabled = false
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        if (!finishing) {
            // Only these two codes are handled here. The list is cleared and the server message is
            // shown in the empty view, and true is returned. Other codes, or a finishing fragment,
            // return false.
            when (messageResult.responseCode) {
                "Market Not Allow Shop Display",
                "Action Forbidden" -> {
                    viewLoading.hideLoadingImmediately()
                    adapter.clear()
                    viewRefreshView.isRefreshing = false
                    viewRefreshView.isEnabled = true
                    viewRefreshView.show()
                    showEmpty()
                    viewEmptyView.text = messageResult.message
                    return true
                }
            }
        }

        return false
    }

    override fun onLoaded() {
        if (finishing) {
            return
        }

        // The game count comes from the total of the current page.
        packageAssetView.setGameCount(adapter.currentPage?.totalCount.toString())
        super.onLoaded()
    }

    private val filterListener = object : SearchCallback(this) {
        // The search text is ignored. Only the filter map is kept, and performRequest sends it
        // with the next request.
        override fun onSearch(text: String?, filters: Map<String, String>) {
            adapter.footerParams = filters
            reload()
        }
    }

    private val gameSwitchListener = object : FilterToolbar.GameSelectListener {
        override fun onGameSelected(game: String) {
            // Ignored until the list is initialised, and deferred until the fragment is shown.
            // Picking the game already in use does nothing. A new game rebinds the game-specific
            // filters, clears the search text and reloads.
            if (initialized) {
                runOnShown {
                    if (gameId != game) {
                        gameId = game
                        bindFilters()
                        adapter.searchText = ""
                        reload()
                    }
                }
            }
        }
    }

    private val refreshListener = object : RefreshManager.Listener() {
        override fun onRefresh() {
            // A refresh for this page reloads only while the fragment is not shown.
            if (!shown) {
                reload()
            }
        }
    }

    /**
     * Inflated once. MATCH_PARENT width and WRAP_CONTENT height let it act as the list header
     * view.
     */
    private val viewBinding by lazyValue {
        val binding = PackageDealBinding.inflate(layoutInflater)
        binding.root.layoutParams = createListLayoutParams()
        binding
    }

    private val headerContainer: FrameLayout by lazyValue {
        this.viewBinding.root
    }

    override fun onPostInitialize() {
        super.onPostInitialize()

        // This sets headerHeight, which the scroll listener below uses for decoration offsets.
        layoutHeader()

        RefreshManager.register(refreshListener, RefreshManager.Page.MARKET_PACKAGE_GOODS_SELLING)

        InspectionThumbnailManager.updateOnSwitchChanges(this)

        viewList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // The spacing of the first SpacingItemDecoration on the list, or 0 if there is none.
            // It is computed once, on the first scroll that needs it.
            private val decorationSpacing: Int by lazyValue {
                (0 until viewList.itemDecorationCount).firstNotNullOfOrNull {
                    (viewList.getItemDecorationAt(it) as? SpacingItemDecoration)?.spacing
                } ?: 0
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return

                // If the header row is off screen the toolbar goes to the overlay. If the header
                // row is visible but its top has reached 0 or above, the toolbar also goes to the
                // overlay. Otherwise it goes back into the list.
                val firstPosition = lm.findFirstVisibleItemPosition()
                if (firstPosition != 0) {
                    pinHeaderToOverlay()
                } else {
                    if (viewBinding.root.top + viewBinding.root.top <= 0) {
                        pinHeaderToOverlay()
                    } else {
                        pinHeaderToList()
                    }
                }
            }

            // Puts the filter bar back into the list header and fades the overlay shadow out.
            private fun pinHeaderToList() {
                // If the header already holds the toolbar, the toolbar is in place. This early
                // return keeps repeated scroll callbacks from redoing the move.
                if (viewBinding.root.childCount > 0) {
                    return
                }

                // The toolbar is removed from the overlay first because a view can have only one
                // parent.
                viewRefreshViewOverlayContainer.removeAllViews()

                viewBinding.root.addView(packageAssetView, createLayoutParams())

                // The offsets that pinHeaderToOverlay set are cleared, since the toolbar now
                // scrolls with the list again.
                for (i in 0 until viewList.itemDecorationCount) {
                    val decoration = viewList.getItemDecorationAt(i)
                    if (decoration is SpacingItemDecoration) {
                        decoration.topOffset = 0
                        decoration.bottomOffset = 0
                    }
                }

                // The foreground becomes the background-coloured block plus shadow, which is faded
                // out below. The container's own background goes transparent.
                viewRefreshViewOverlayContainer.foreground = layeredDrawable
                viewRefreshViewOverlayContainer.setBackgroundColor(0)

                shadowAnimator?.cancel()

                val shadowHeightPx = dimen(R.dimen.header_shadow_height)
                var currentShadowHeight = 0

                // The lambda captures the local var, so each time it runs it uses the latest
                // currentShadowHeight set by the animator.
                shadowDrawable.adjustBounds {
                    it.bottom = it.top + currentShadowHeight
                }

                ValueAnimator.ofFloat(0f, 1f).also { animator ->
                    animator.duration = 200L
                    animator.interpolator = LinearInterpolator()

                    animator.addUpdateListener {
                        // If the header has scrolled back down past the decoration spacing, the
                        // fade is skipped. The overlay drawable turns fully transparent and the
                        // animation stops.
                        if (viewBinding.root.top > -decorationSpacing) {
                            layeredDrawable.alpha = 0
                            animator.cancel()
                            return@addUpdateListener
                        }
                        // Alpha follows 255 × (1 − f³), so it stays high early and drops late. At
                        // f = 0.5 that gives 255 × 0.875 = 223, and at f = 1 it gives 0.
                        layeredDrawable.alpha =
                            (255.0f * (1f - animator.animatedFraction.toDouble().pow(3.0).toFloat())).toInt()
                        // The shadow grows linearly with the fraction. With a 10 px dimension, f =
                        // 0.5 gives 5 px.
                        currentShadowHeight = (animator.animatedFraction * shadowHeightPx).toInt()
                        shadowDrawable.updateBounds()
                        viewRefreshViewOverlayContainer.invalidate()
                    }

                    animator.start()

                    shadowAnimator = animator
                }
            }

            // Moves the filter bar into the overlay above the list while the header is scrolled away.
            private fun pinHeaderToOverlay() {
                // If the overlay already holds the toolbar, the method stops here, mirroring the
                // guard in pinHeaderToList.
                if (viewRefreshViewOverlayContainer.childCount > 0) {
                    return
                }

                viewBinding.root.removeAllViews()

                viewRefreshViewOverlayContainer.show()
                viewRefreshViewOverlayContainer.addView(packageAssetView, createLayoutParams())

                for (i in 0 until viewList.itemDecorationCount) {
                    val decoration = viewList.getItemDecorationAt(i)
                    if (decoration is SpacingItemDecoration) {
                        // These offsets pad the list items by the header's size while the toolbar
                        // floats above them, and pinHeaderToList sets them back to 0.
                        decoration.topOffset = viewBinding.root.height - headerHeight
                        decoration.bottomOffset = headerHeight
                    }
                }

                viewRefreshViewOverlayContainer.setBackgroundColor(color(R.color.background))
                viewRefreshViewOverlayContainer.foreground = shadowDrawable

                shadowAnimator?.cancel()

                // The shadow starts at full height and shrinks to 0. With a 12 px shadowHeight, a
                // fraction of 0.25 gives (1 − 0.25) × 12 = 9 px.
                var currentShadowHeight = shadowHeight

                shadowDrawable.adjustBounds {
                    it.bottom = it.top + currentShadowHeight
                }

                // shadowDrawable is also a layer of layeredDrawable, whose fade lowers alpha. Any
                // alpha left by that fade is overwritten with full opacity here.
                shadowDrawable.alpha = 0xff

                ValueAnimator.ofFloat(0f, 1f).also { animator ->
                    animator.duration = 300L
                    animator.interpolator = DecelerateInterpolator()

                    animator.addUpdateListener {
                        currentShadowHeight = ((1 - animator.animatedFraction) * shadowHeight).toInt()
                        shadowDrawable.updateBounds()
                        viewRefreshViewOverlayContainer.invalidate()
                    }

                    animator.start()

                    shadowAnimator = animator
                }
            }
        })
    }

    /**
     * This is the pixel size of the shadow dimension. It is used as the starting height in
     * pinHeaderToOverlay and as the height of the solid layer.
     */
    private val shadowHeight by lazyValue {
        resources.getDimensionPixelSize(R.dimen.header_shadow_height)
    }

    private val shadowDrawable by lazyValue {
        WrappedDrawable(resources.drawable(R.drawable.header_shadow))
    }

    /**
     * This drawable has a solid background block one shadow-height tall with the shadow on top of
     * it. pinHeaderToList fades the pair out together.
     */
    private val layeredDrawable by lazyValue {
        val solidColorDrawable = WrappedDrawable(ColorDrawable(color(R.color.background)))
        solidColorDrawable.adjustBounds {
            it.bottom = it.top + shadowHeight
        }
        LayerDrawable(arrayOf(solidColorDrawable, shadowDrawable))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireArguments().getSerializable("_arg") as? ListingRouter.Args)!!.let { args ->
            this.gameId = args.gameId
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // This re-enables the pull-to-refresh that reload and onReload turned off. The cast throws
        // if the data is not a SellingOrdersResponse.
        viewRefreshView.isEnabled = true
        val page = (result.data as SellingOrdersResponse).page
        return Pair(page.items, page.pageInfo)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // When the feature flag is off, a disabled result is returned and no request is sent.
        if (!AppFeatureFlags.isEnabled()) {
            return AppFeatureFlags.disabledResult<SellingOrdersResponse>()
        }

        // The request carries the game, the seller's user id, paging, the stored filter map and
        // the grid count. Its result is then combined with the grid spec.
        return MelnoTecView.attachGrids(
                SellingOrdersRequest(gameId, userProfile.sellerInfo.userId, startPage, pageSize, adapter.footerParams, gridsHelper.gridCount()).execute(),
                gridsHelper.gridSpec()
            )
    }

    override fun reload() {
        super.reload()

        // This is the same shown-but-disabled state as onReload, so a pull cannot start an
        // overlapping load.
        viewRefreshView.show()
        viewRefreshView.isEnabled = false
    }

    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()

        // gridsHelper recomputes its grid layout after the base adapter update. The next bound
        // holders then read the new grid count and size from it.
        gridsHelper.onConfigChanged()
    }

    private fun layoutHeader() {
        // In UNSPECIFIED mode the 65535 size is only a placeholder, and the view reports its
        // natural size.
        fun measureUnspecified() = View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.UNSPECIFIED)

        packageAssetView.run {
            measure(measureUnspecified(), measureUnspecified())
            // The toolbar's natural height becomes headerHeight, which sizes both the header
            // container and the overlay.
            headerHeight = measuredHeight
        }

        // The toolbar is added only if it has no parent yet, because a second add of an attached
        // view would throw.
        if (packageAssetView.parent == null) {
            viewBinding.root.addView(packageAssetView, createLayoutParams())
        }

        viewBinding.root.run {
            layoutParams = layoutParams.also {
                it.height = headerHeight
            }
        }

        viewRefreshViewOverlayContainer.run {
            layoutParams = layoutParams.also {
                it.height = headerHeight
            }

            setBackgroundColor(color(R.color.background))

            // The overlay starts hidden, and pinHeaderToOverlay shows it when the header scrolls
            // away.
            hide()
        }

        bindFilters()

        // The header is measured again after the filters are bound. Its height at that point
        // places the loading view, the empty view and the refresh spinner below it.
        viewBinding.root.run {
            measure(
                View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.UNSPECIFIED)
            )
        }

        val headerHeightGreedy = viewBinding.root.measuredHeight

        arrayOf(viewLoading, viewEmptyView).forEach { v ->
            v.layoutParams.let { lp ->
                if (lp is ViewGroup.MarginLayoutParams) {
                    // The loading and empty views start below the header so they do not sit under
                    // the toolbar.
                    lp.topMargin = headerHeightGreedy
                }
            }
        }

        viewRefreshView.run {
            // The spinner travels from 16 dp above the header bottom to 16 dp below it. For
            // example, a 200 px header at a density of 2 gives 168 px to 232 px.
            setProgressViewOffset(
                true,
                headerHeightGreedy - resources.dpToPx(16),
                headerHeightGreedy + resources.dpToPx(16)
            )
        }
    }

    private fun bindFilters() {
        // The filters are looked up for the market shop bundle page of the current game, and the
        // default sort is "created.desc". Because of this, a game switch has to call this method
        // again.
        packageAssetView.bindFilters(
            filterListener,
            FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.MARKET_SHOP_BUNDLE, gameId),
            gameId,
            gameSwitchListener,
            FilterHelper.createSortByPackDealCategory(gameId, "created.desc")
        )
    }

}
