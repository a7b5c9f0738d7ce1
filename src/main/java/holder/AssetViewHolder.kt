package holder

import app.listing.router.Dota2WikiNavigator
import app.paging.PagingViewHolder
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2WikiItem
import com.netease.buff.market.view.goodsList.AssetView
import util.launchable
import util.setClickAction

/**
 * A Dota 2 wiki item as a card: its icon, name and Steam price. With [clickable] a tap opens the
 * item's page of the wiki.
 */
class AssetViewHolder(private val assetView: AssetView, private val clickable: Boolean = true) : PagingViewHolder<Dota2WikiItem>(assetView) {

    override fun bind(dataPosition: Int, item: Dota2WikiItem) {
        assetView.nameText = item.name
        assetView.priceText = item.steamPrice ?: ""
        assetView.loadIcon(item.appId, item.iconUrl, null)
        if (clickable) {
            assetView.setClickAction {
                Dota2WikiNavigator.startDetail(assetView.context.launchable(), url = detailUrl(item))
            }
        }
    }

    /** The item's page: the url it came with, else the wiki's item page of its id. */
    private fun detailUrl(item: Dota2WikiItem): String = item.url ?: Dota2WikiNavigator.itemPageUrl(item.id)
}
