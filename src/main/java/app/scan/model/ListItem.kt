/*
 * Models the rows of a scan result list as a closed set of kinds, each returning its own fixed
 * viewType value from 0 through 4.
 */
package app.scan.model

import com.netease.buff.image_recognition.model.TargetItem
import com.netease.buff.market.model.MarketGoods

sealed class ListItem {
    abstract val viewType: Int

    data class GoodsItem(val goodsInfo: MarketGoods) : ListItem() {
        override val viewType = 1
    }

    data class SteamAssetItem(val targetItem: TargetItem, val goodsInfo: MarketGoods) : ListItem() {
        override val viewType = 0
    }

    /**
     * This is a singleton because it carries no data, so every placeholder row is the same
     * instance.
     */
    object PlaceholderItem : ListItem() {
        override val viewType = 3
    }

    data class HeaderItem(val title: String) : ListItem() {
        override val viewType = 2
    }

    data class FooterItem(val footerText: String) : ListItem() {
        override val viewType = 4
    }
}
