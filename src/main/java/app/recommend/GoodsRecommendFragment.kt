package app.recommend

import android.view.ViewGroup
import app.paging.SelectionPolicy
import app.recommend.request.RecommendGoodsRequest
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.recommend.network.response.RecommendationResponse
import com.netease.buff.market.recommend.ui.RecommendGoodsView
import recommend.RecommendPageType
import recommend.RecommendScene

/**
 * The recommendations tab of the goods page: goods recommended for the goods [ARG_GOODS_ID] (of
 * the game [ARG_GAME], else the current game); a tap opens the recommended goods, reported as
 * coming from the page [ARG_SOURCE].
 */
class GoodsRecommendFragment : ListFragment() {

    companion object {
        /** The arguments, as [app.listing.router.GoodsRouter] puts them. */
        private const val ARG_GOODS_ID = "goods_id"
        private const val ARG_SOURCE = "source"
        private const val ARG_GAME = "game"
    }

    private val goodsId: String by lazy { requireArguments().getString(ARG_GOODS_ID)!! }

    private val source: String? by lazy { arguments?.getString(ARG_SOURCE) }

    private val game: String by lazy { arguments?.getString(ARG_GAME) ?: PersistentConfig.currentGame }

    override val titleTextResId: Int = R.string.goods_recommend_title

    override val emptyTextResId: Int = R.string.page_list_no_goods

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    override val style: ListStyle = ListStyle.GRIDS

    override val basePageSize: Int = 30

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        RecommendGoodsRequest(startPage, pageSize, game, RecommendPageType.GOODS, goodsId).fetch()

    /** The page's items; more follow while a page comes full. */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val items = (result.data as RecommendationResponse).data.items
        return items to (items.size >= basePageSize)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecommendGoodsBinder =
        RecommendGoodsBinder(RecommendGoodsView(parent.context), RecommendScene.GOODS_DETAIL, source, fromGoodsId = goodsId)
}
