/*
 * Holds an icon URL and app id, copied field by field from a market goods preview item.
 */
package app.discovery

import com.netease.buff.market.model.MarketGoodsPreviewItem

data class DiscoveryRelatedGoods(val iconUrl: String, val appId: String) {
    companion object Factory {
        fun from(item: MarketGoodsPreviewItem): DiscoveryRelatedGoods {
            return DiscoveryRelatedGoods(item.iconUrl, item.appId)
        }
    }
}
