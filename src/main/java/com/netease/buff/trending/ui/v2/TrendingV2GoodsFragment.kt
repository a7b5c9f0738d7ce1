/*
 * Shows a paged list of trending goods for one board type and one sort order, both taken from the
 * arguments set by newInstance. The parent pushes the current period and filters through
 * updatePeriods, which stores them and reloads the list once the fragment is initialized. Each
 * page request reads a main-thread copy of the filters and builds a TrendingGoodsRequest for the
 * current game. GoodsViewHolder draws each item and opens the goods page on click.
 */
package com.netease.buff.trending.ui.v2

import tracking.Analytics
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.network.response.TrendingGoodsV2Response
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse
import app.like.formatCurrencyFromDefaultString
import extensions.activityOf
import extensions.gone
import extensions.hide
import util.layoutInflater
import extensions.loadImage
import app.util.setOnClickAction
import extensions.show
import extensions.withMain
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.market.request.TrendingGoodsRequest
import app.listing.router.TrendingBoardType.BoardType as TrendingV2BoardType
import app.listing.router.TrendingBoardType.SortOrder as TrendingV2ReverseType
import com.netease.buff.R
import com.netease.buff.databinding.TrendingV2GoodsItemBinding
import extensions.disable

internal class TrendingV2GoodsFragment : ListFragment(), TrendingV2FilterInterface {

    companion object {
        /**
         * The sort order picks the title and analytics key only for the PRICE board, but it is
         * sent with every request. The default is RISING.
         */
        fun newInstance(boardType: TrendingV2BoardType, reverseType: TrendingV2ReverseType = TrendingV2ReverseType.RISING): TrendingV2GoodsFragment {
            val result = TrendingV2GoodsFragment()
            result.arguments = bundleOf("board_type" to boardType, "reverse" to reverseType)
            return result
        }
    }

    /**
     * These arguments are read lazily, so they work only on instances built by newInstance. A
     * fragment without arguments throws on first access.
     */
    private val boardType by lazy {
        requireArguments().getSerializable("board_type") as TrendingV2BoardType
    }
    private val reverse by lazy {
        requireArguments().getSerializable("reverse") as TrendingV2ReverseType
    }

    /**
     * HOT and DEAL take their title from the board. PRICE takes it from the sort order, so PRICE
     * with DROPPING shows the DROPPING title.
     */
    override val titleTextResId: Int by lazy {
        when (boardType) {
            TrendingV2BoardType.HOT, TrendingV2BoardType.DEAL -> boardType.titleResId
            TrendingV2BoardType.PRICE -> reverse.titleResId
        }
    }

    override var hasToolbar: Boolean = false

    override var hasSearchBar: Boolean = false

    override var showSelectionBar: Boolean = false

    override val emptyTextResId: Int = R.string.trending_goods_empty

    override val endedTextResId: Int = R.string.trending_goods_ended

    override val inPager: Boolean = true

    override val multiPage: Boolean = true

    override var monitorGameSwitch: Boolean = false

    private var needsSearchBarReset = false

    private var rootView: View? = null

    /**
     * This stays null until updatePeriods supplies a period for this board, and a null value is
     * passed as the request's period.
     */
    private var periodId: String? = null

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    override val monitorCurrencyChanges = true

    override val allowGoTop: Boolean = true

    override val basePageSize: Int = 30

    /**
     * The filters are replaced entirely, and a null map clears them. If this fragment's board is
     * missing from periods, periodId becomes null. Before initialization nothing reloads, so the
     * first load uses whatever was stored here.
     */
    override fun updatePeriods(
        periods: Map<TrendingV2BoardType, TrendingGoodsPeriodsResponse.Period?>,
        filters: Map<String, String>?
    ) {
        periodId = periods[boardType]?.id
        this.filters.clear()
        if (filters != null) {
            this.filters.putAll(filters)
        }
        if (initialized) {
            reload()
        }
    }

    override fun initSelectionBar() {
        viewSelectionBar.gone()
    }

    override fun onShown() {
        // The analytics key is built on a worker thread, and PRICE is split by sort order.
        // super.onShown is called right after the launch and does not wait for it.
        launchOnWorkers {
            val config = when (boardType) {
                TrendingV2BoardType.HOT -> "market_goods_trends_v2_hot"
                TrendingV2BoardType.DEAL -> "market_goods_trends_v2_deal"
                TrendingV2BoardType.PRICE -> when (reverse) {
                    TrendingV2ReverseType.RISING -> "market_goods_trends_v2_rising"
                    TrendingV2ReverseType.DROPPING -> "market_goods_trends_v2_dropping"
                }
            }
            Analytics.onPageShown(config)
        }
        super.onShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        // Pull-to-refresh is turned off, and any search bar views from the base list are cleared.
        viewRefreshView.disable()

        needsSearchBarReset = false

        viewSearchBarContainer.removeAllViews()
    }

    /**
     * updatePeriods writes this map on the main thread, so performRequest reads it only through
     * withMain.
     */
    private val filters = mutableMapOf<String, String>()

    /**
     * This runs as a suspend call for each page, and startPage and pageSize come from the base
     * list paging.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        // Take a copy of the filters before building the request
        val currentFilters = withMain { filters.toMap() }
        val request = TrendingGoodsRequest(
            game = PersistentConfig.currentGame, period = periodId, reverse = reverse, board = boardType,
            filters = currentFilters, page = startPage, pageSize = pageSize
        )
        return request.execute()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<TrendingGoodsV2Response.Item> {
        // boardType is passed in so that each holder picks its indicator icon once, at creation.
        return GoodsViewHolder(TrendingV2GoodsItemBinding.inflate(parent.layoutInflater, parent, false), boardType)
    }

    class GoodsViewHolder(val binding: TrendingV2GoodsItemBinding, boardType: TrendingV2BoardType) : PagingViewHolder<TrendingGoodsV2Response.Item>(binding.root) {

        /**
         * Each bind overwrites this, so a click always opens the goods page of the item bound most
         * recently.
         */
        private lateinit var item: TrendingGoodsV2Response.Item

        init {
            binding.root.setOnClickAction {
                MarketGoodsRouter.launchActivity(binding.root.context.activityOf(), item.goodsId, gameId = PersistentConfig.currentGame, initGoodsInfo = null)
            }

            // HOT uses the HOT icon, and DEAL and PRICE share the PRICE icon.
            binding.indicatorView.iconMode = when (boardType) {
                TrendingV2BoardType.HOT -> TrendingV2GoodsIndicatorView.IconMode.HOT
                TrendingV2BoardType.DEAL, TrendingV2BoardType.PRICE -> TrendingV2GoodsIndicatorView.IconMode.PRICE
            }
        }

        override fun bind(dataPosition: Int, item: TrendingGoodsV2Response.Item) {
            this.item = item
            binding.run {
                goodsIconView.loadImage(item.goods.iconUrl, item.goods.game)

                // When the rarity colour is null the bar is hidden, so a recycled view does not
                // keep the previous item's bar.
                item.goods.rarityColor?.let { color ->
                    colorBarView.show()
                    colorBarView.setBackgroundColor(color)
                } ?: run {
                    colorBarView.hide()
                }

                nameView.setText(item.goods.name)
                // A null price shows empty text.
                priceView.text = item.goods.price?.formatCurrencyFromDefaultString() ?: ""

                indicatorView.count = item.count
            }
        }
    }
}
