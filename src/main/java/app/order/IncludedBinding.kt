package app.order

import android.content.res.Resources
import com.netease.buff.market.model.AssetInfo
import level.UserLevel

/** Colours of the parts that sell-order rows include. */
object IncludedBinding {

    /** The colour of the seller's level mark on the row of [assetInfo]; null without a level. */
    fun levelColor(resources: Resources, assetInfo: AssetInfo, level: UserLevel?): Int? =
        level?.let { 0xFF3B7CF7.toInt() }
}
