package trade

import android.content.res.Resources
import com.netease.buff.R
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods

/** The deposit line of a rent order's row. */
object PriceCalculator {
    /** The label before the deposit of [order]. */
    fun depositLabel(order: BillOrder, resources: Resources): CharSequence = resources.getString(R.string.rent_deposit_label)

    /** The colour resource of the deposit label of [order]. */
    fun depositColor(order: BillOrder): Int = R.color.rent_color

    /** The icon after the deposit, which opens the deposit help: the help icon for every rented asset. */
    fun rentIcon(resources: Resources, assetInfo: AssetInfo, goods: Goods?): Int = R.drawable.ic_help
}
