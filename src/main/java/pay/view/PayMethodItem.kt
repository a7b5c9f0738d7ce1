package pay.view

import com.netease.buff.market.model.PayMethodInfo

/**
 * One row of the pay method list: the pay method and whether it is the picked one.
 */
data class PayMethodItem(
    val otherPayInfo: PayMethodInfo,
    val isSelected: Boolean = false
) {
    /** The pay method of the row. */
    val payMethod: PayMethodInfo
        get() = otherPayInfo
}
