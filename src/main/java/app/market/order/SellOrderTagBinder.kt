/*
 * Fills a sell order's goodsTags. Without goods it falls back to the default tags; otherwise it
 * builds them from the order's fields and the goods' special style, measured against the given
 * asset view.
 */
package app.market.order

import android.content.res.Resources
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView

fun SellOrder.bindGoodsTag(
    assetViewForMeasure: AssetView,
    enableRibbon: Boolean,
    res: Resources
) {
    val goods = this.goods
    // Returning early here keeps goods.specialStyle from being read on a null goods.
    if (goods == null) {
        goodsTags = SellOrder.defaultGoodsTags()
        return
    }
    // Pattern and exterior are always passed as null, and the ribbon is passed only when
    // enableRibbon is true.
    goodsTags = GoodsTag.build(
        stickerGroup = this.stickerGroup,
        specialStyle = goods.specialStyle,
        abrasionStyle = this.abrasionStyle,
        goodPattern = null,
        rarity = this.rarity,
        exterior = null,
        ribbon = if (enableRibbon) this.ribbon else null,
        itemType = this.itemType,
        assetViewForMeasure = assetViewForMeasure,
    )
}
