package app.market.common

import android.content.res.Resources
import com.netease.buff.R
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsTag

/** Colours that tell the state of an asset in a row. */
object StateHelper {

    /**
     * The colour of [goods]' rarity, so the row's price reads in the asset's colour; the main text
     * colour when the goods is unknown or has no rarity.
     */
    @Suppress("UNUSED_PARAMETER")
    fun assetColor(res: Resources, assetInfo: AssetInfo?, goods: Goods?): Int =
        goods?.let { GoodsTag.getRarityColor(it.game, it.tags) } ?: res.getColor(R.color.text_main, null)
}
