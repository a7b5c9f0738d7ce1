/*
 * Feeds the paged list base class with ranking pages. performRequest builds a RankRequest for the
 * game in PersistentConfig, and the Response maps the server page into items plus PageInfo.
 * RankViewHolder renders each SpeculationRankInfo and opens its goods on a tap. No toolbar and
 * inPager set up the list to sit inside a tab host.
 */
package com.netease.buff.speculation.ui

import android.view.ViewGroup
import api.BaseResponse
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.databinding.SpeculationRankItemBinding
import com.netease.buff.market.model.MarketGoodsHeader
import com.squareup.moshi.Json
import extensions.asLaunchable
import http.NameValuePair
import speculation.SpeculationRankInfo
import util.layoutInflater

/**
 * The market's speculation tab: the goods of the current game ranked by the ratio of their lowest
 * price on sale to their Steam price (lowest first), with both prices and the deals of the last
 * day; a tap opens the goods page.
 */
class SpeculationFragment : ListFragment() {

    override val titleTextResId: Int = R.string.tab_speculation

    override val emptyTextResId: Int = R.string.page_list_no_goods

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    /**
     * The base page size of the list; performRequest forwards whatever pageSize it receives as
     * page_size.
     */
    override val basePageSize: Int = 20

    /**
     * The current game is read on every request, so a reload after a game switch loads that game's
     * ranking.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        RankRequest(PersistentConfig.currentGame, startPage, pageSize).fetch()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RankViewHolder =
        RankViewHolder(SpeculationRankItemBinding.inflate(parent.layoutInflater, parent, false))

    /** One goods of the ranking. */
    class RankViewHolder(private val binding: SpeculationRankItemBinding) : PagingViewHolder<SpeculationRankInfo>(binding.root) {
        private var item: SpeculationRankInfo? = null

        init {
            binding.root.setOnClickListener {
                // A tap before the first render finds no item and does nothing.
                val goods = item?.goods ?: return@setOnClickListener
                // The goods id, game, name and icon from the row go along as the initial goods
                // header of the goods page.
                MarketGoodsRouter.launchActivity(it.context.asLaunchable(), goods.id, gameId = goods.game,
                    initGoodsInfo = MarketGoodsHeader.create(goods.id, goods.game, goods.name, goods.iconUrl))
            }
        }

        override fun render(dataPosition: Int, item: SpeculationRankInfo) {
            this.item = item
            val res = binding.root.resources
            binding.name.text = item.goods.name
            binding.prices.text = res.getString(R.string.speculation_row_prices, item.buffPrice, item.steamPrice)
            binding.rate.text = res.getString(R.string.speculation_row_rate, item.rate, item.dailyTradeCount)
        }
    }

    /** A page of the speculation ranking of [game]. */
    class RankRequest(game: String, page: Int, pageSize: Int) : ApiRequest<RankRequest.Response>(
        Method.GET, ApiUrlBuilder.url("/api/market/goods/speculation"),
        arrayOf(NameValuePair("game", game), NameValuePair("page_num", page), NameValuePair("page_size", pageSize))
    ) {
        class Response(@Json(name = "data") val page: Page) : BaseResponse(), PageInfo.Pageable<SpeculationRankInfo> {
            /**
             * Copies the server's page fields into PageInfo; for example total_count 45, page_num
             * 2 and total_page 3 give PageInfo(45, 2, 3).
             */
            override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

            override val items: List<SpeculationRankInfo> get() = page.items

            /**
             * The defaults keep a partial page usable: missing items mean an empty list, a missing
             * total falls back to the item count, and a missing page number or page count reads as
             * page 1 of 1.
             */
            class Page(
                @Json(name = "items") val items: List<SpeculationRankInfo> = emptyList(),
                @Json(name = "total_count") val totalCount: Int = items.size,
                @Json(name = "page_num") val pageNum: Int = 1,
                @Json(name = "total_page") val pageCount: Int = 1
            )
        }
    }
}
