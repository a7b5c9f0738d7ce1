/*
 * Shows goods passed in the fragment arguments as a grid, without any network call. performRequest
 * wraps the items from the "_arg" arguments into a one-page response. Each cell is an AssetView
 * taken from a pool and wrapped in GoodsViewHolder. Its bind fills in the icon, name, price and
 * sell count, and remembers the item so that a tap opens that goods' market page.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.ViewGroup
import androidx.annotation.Keep
import app.endpoints.OkResult
import app.like.formatDefaultCurrencyString
import app.listing.router.GoodsRouter
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.resources.ResourceIds1
import resources.ResourceIds2
import app.ui2.ViewPool
import util.launchable
import delegates.fragmentProperty
import util.getString
import extensions.setOnClick
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderRelatedGoodsResponse
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.market.view.goodsList.AssetView

@Keep
class DiscoveryFinderRelatedGoodsFragment : ListFragment() {

    override val titleTextResId = ResourceIds1.relatedGoodsTitle
    override val emptyTextResId = ResourceIds1.relatedGoodsEmpty
    override val endedTextResId = ResourceIds1.relatedGoodsEnded
    override val style = ListFragment.ListStyle.GRIDS

    /**
     * The safe cast yields null when the arguments are absent or hold another type, so the !! then
     * throws.
     */
    private val args: GoodsRouter.Args by lazy {
        (arguments?.getSerializable("_arg") as? GoodsRouter.Args)!!
    }

    private val viewPool: ViewPool by fragmentProperty {
        ViewPool.createPoolByAutoWidth(activity)
    }

    // The items come with the arguments, so they are served as one single page.
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): OkResult<DiscoveryFinderRelatedGoodsResponse> {
        // startPage and pageSize are ignored. With 5 items this gives totalCount 5, currentPage 1
        // and totalPages 1.
        val page = DiscoveryFinderRelatedGoodsResponse.Page(
            totalCount = args.items().size,
            currentPage = 1,
            maxPageItems = 60,
            totalPages = 1,
            items = args.items()
        )
        return OkResult(DiscoveryFinderRelatedGoodsResponse(page))
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): PagingViewHolder<MarketGoodsPreviewItem> {
        // The cast expects the pool to hand out AssetView instances; any other view type throws a
        // ClassCastException.
        return GoodsViewHolder(viewPool.acquire() as AssetView)
    }

    class GoodsViewHolder(val view: AssetView) :
        PagingViewHolder<MarketGoodsPreviewItem>(view) {

        /**
         * It is set on each bind and read by the click listener, so a recycled holder opens the
         * goods it currently shows. It is null before the first bind, and taps are ignored until
         * then.
         */
        private var item: MarketGoodsPreviewItem? = null

        init {
            view.setOnClick {
                item?.let { item ->
                    MarketGoodsRouter.launchActivity(
                        launchable = view.context.launchable,
                        goodsId = item.goodsId,
                        gameId = item.game,
                        initGoodsInfo = MarketGoodsHeader.create(item.goodsId, item.game, item.name, item.iconUrl)
                    )
                }
            }
        }

        override fun bind(dataPosition: Int, item: MarketGoodsPreviewItem) {
            this.item = item

            view.loadIcon(item.game, item.iconUrl, null, false)
            view.nameText = item.name
            view.priceText = item.price?.formatDefaultCurrencyString() ?: ""
            view.moreText = item.sellCount?.let {
                // Only counts above 1000 are capped, so 1500 shows as "1000+" while exactly 1000
                // shows as "1000". A null count leaves the text blank.
                if (it > 1000) getString(ResourceIds2.sellCountFormat, "1000+") else getString(ResourceIds2.sellCountFormat, it.toString())
            } ?: ""
        }
    }
}
