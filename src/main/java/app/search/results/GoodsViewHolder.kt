/*
 * Binds a SteamAssetItem into an AssetView by pairing its TargetItem with its MarketGoods. The
 * name, tags and game come from the goods. The price and asset come from the target item. The icon
 * uses both. Clicks are sent back with the item.
 */
package app.search.results

import app.scan.model.ListItem
import app.like.formatCurrencyFromDefaultString
import util.setClickAction
import com.netease.buff.image_recognition.model.TargetItem
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.TagColorMode

/**
 * 饰品AssetView
 */
class GoodsViewHolder(assetView: AssetView, onItemClick: (ListItem.SteamAssetItem) -> Unit) :
    SearchResultViewHolder(assetView) {

    private val assetView: AssetView = assetView

    private val onItemClick: ((ListItem.SteamAssetItem) -> Unit) = onItemClick

    /**
     * Any other item type is skipped, leaving the previous content on the view.
     */
    override fun bind(searchResultItem: ListItem) {
        (searchResultItem as? ListItem.SteamAssetItem)?.let {
            bindAsset(it.targetItem, it.goodsInfo)
            assetView.setClickAction {
                onItemClick(it)
            }
        }
    }

    private fun bindAsset(targetItem: TargetItem, goods: MarketGoods) {
        val asset = targetItem.assetInfo

        // This is cleared on every bind so a reused view does not keep text from an earlier item.
        assetView.moreText = ""

        assetView.nameText = goods.name

        // A null price shows as an empty string, so a reused view never keeps the previous price.
        val price = targetItem.price?.formatCurrencyFromDefaultString() ?: ""
        assetView.priceText = price

        // Stickers are off when GoodsTag marks the goods' tags as a socket gem for its appId.
        assetView.loadAsset(
            asset,
            enableStickers = !GoodsTag.isSocketGem(goods.appId, goods.goodsInfo.info.tags),
            keyChainsIsCharm = false
        )

        // 设置tag
        assetView.headLine(
            TagColorMode.fromGame(goods.game),
            GoodsTag.getCardTags(goods.game, goods.goodsInfo.info.tags)
        )

        // The icon comes from the goods' image URL, and the target item's asset is passed along
        // with it.
        assetView.loadIcon(
            appId = goods.appId,
            iconUrl = goods.goodsInfo.iconImageUrl,
            assetInfo = asset,
        )
    }

}
