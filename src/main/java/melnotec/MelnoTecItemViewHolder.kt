/*
 * Shows one item of a package as a full-width goods row and opens that goods' market page when the
 * row is tapped. Before the list displays a page, the companion's prepareResponse walks an
 * overview response and reads each item's stickers and tags. render stores the item and its
 * position for the click handler set up in init, so render must run before any tap.
 */
package melnotec

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MelnoTecDetailItem
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.package_deal.response.PackageOverviewResponse
import app.endpoints.OkResult
import app.paging.PagingViewHolder
import com.netease.buff.R
import util.colorOf
import utils.getActivityLaunchable
import extensions.onClick
import app.like.formatDefaultCurrencyString

class MelnoTecItemViewHolder(private val view: GoodsItemFullWidthView): PagingViewHolder<MelnoTecDetailItem>(view) {
    companion object {
        /**
         * For an OkResult it touches each item and returns the same object; any other result comes
         * back unchanged.
         */
        fun prepareResponse(result: ValidatedResult<PackageOverviewResponse>): ValidatedResult<PackageOverviewResponse> {
            if(result is OkResult) {
                val page = result.data.data
                page.items.forEach {
                    // Read ahead of binding; the values themselves are not needed here
                    it.asset.extraInfo?.stickers
                    it.goods.tags
                }
            }

            return result
        }
    }

    private lateinit var data: MelnoTecDetailItem
    private var position = 0

    init {
        view.onClick {
            // The goods id, game and goods object all come from the item passed to the most recent
            // render.
            MarketGoodsRouter.launchFromGoods(view.context.getActivityLaunchable(), goodsId = data.goods.id, gameId = data.goods.game, initGoods = data.goods)
        }
    }

    override fun render(dataPosition: Int, item: MelnoTecDetailItem) {
        this@MelnoTecItemViewHolder.position = dataPosition
        this@MelnoTecItemViewHolder.data = item

        view.setName(item.goods.name)
        // A null price is passed on as null rather than formatted.
        view.setPrice(item.price?.formatDefaultCurrencyString())
        view.setIcon(item.goods.iconUrl, item.goods.appId, item.asset)
        view.setAssetInfo(item.goods, item.asset, showTags = false)
        // Shows the count with an "X" in front, so a count of 3 reads "X3".
        view.setStateText("X${item.count}", colorOf(R.color.package_item_count))
    }
}
