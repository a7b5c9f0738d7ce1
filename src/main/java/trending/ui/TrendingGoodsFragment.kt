/*
 * Shows pages of goods from a ranking request whose value type, period, filters and search text
 * the parent sets through updateParams, which stores them and reloads the list once it is set up.
 * Each page request reads those fields plus the current game. The go-top actions jump to the first
 * row, and goTopWithRefresh also shows the spinner and reloads.
 */
package trending.ui

import android.view.ViewGroup
import app.listing.router.TrendingBoardType
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.ui2.ScrollToTop
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.TrendingV2GoodsItemBinding
import com.netease.buff.market.network.response.TrendingGoodsV2Response
import com.netease.buff.trending.network.request.TrendingGoodsRankingRequest
import com.netease.buff.trending.ui.v2.TrendingV2GoodsFragment
import extensions.withMain
import requests.TrendingValues.TrendingValueType
import util.layoutInflater

/**
 * The goods list of the trends tab ([TrendingFrameFragment]): goods ranked by their price move;
 * the value type, period, filters and search text are pushed in by the parent through
 * [updateParams].
 */
class TrendingGoodsFragment : ListFragment(), ScrollToTop {

    companion object {
        fun newInstance(): TrendingGoodsFragment = TrendingGoodsFragment()
    }

    override val titleTextResId: Int = R.string.tab_trends

    override val emptyTextResId: Int = R.string.trending_goods_empty

    override val endedTextResId: Int = R.string.trending_goods_ended

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    override val monitorCurrencyChanges = true

    override val allowGoTop: Boolean = true

    override val basePageSize: Int = 30

    private var type: TrendingValueType = TrendingValueType.PERCENTAGE

    private var periodKey: String? = null

    private var searchText: String? = null

    /** Read and written on the main thread; [performRequest] copies it there. */
    private val filters = mutableMapOf<String, String>()

    /** Replaces the parameters of the list and reloads it once it is set up. */
    fun updateParams(type: TrendingValueType, periodKey: String, filters: Map<String, String>?, searchText: String?) {
        this.type = type
        this.periodKey = periodKey
        this.searchText = searchText
        // Clearing first means keys the parent dropped do not linger; null filters leave the map
        // empty.
        this.filters.clear()
        if (filters != null) {
            this.filters.putAll(filters)
        }
        // Before the list is initialized, only the fields are stored and no reload starts.
        if (initialized) {
            reload()
        }
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        // With this snapshot, a later updateParams that clears or refills the map cannot change
        // the filters this request already holds.
        val currentFilters = withMain { filters.toMap() }
        return TrendingGoodsRankingRequest(
            game = PersistentConfig.currentGame, type = type, period = periodKey, filters = currentFilters,
            searchText = searchText, page = startPage, pageSize = pageSize
        ).execute()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<TrendingGoodsV2Response.Item> {
        // Every row uses the PRICE board type, whatever value type is selected.
        return TrendingV2GoodsFragment.GoodsViewHolder(TrendingV2GoodsItemBinding.inflate(parent.layoutInflater, parent, false), TrendingBoardType.BoardType.PRICE)
    }

    override fun isGoTopActionReady(): Boolean = allowGoTop && initialized && shown && binding != null

    /**
     * canScrollVertically(-1) is false when the list cannot scroll up any further, so it is
     * already at the top.
     */
    override fun isAlreadyAtTop(): Boolean = !viewList.canScrollVertically(-1)

    override fun goTop() {
        // Stopping a running fling first keeps it from carrying the list away from position 0
        // after the jump.
        viewList.stopScroll()
        viewList.scrollToPosition(0)
    }

    override fun goTopWithRefresh() {
        goTop()
        refreshAtTop()
    }

    override fun refreshAtTop() {
        // The spinner is set by hand because this reload is started by code, not by the user's
        // pull.
        viewRefreshView.isRefreshing = true
        reload()
    }
}
