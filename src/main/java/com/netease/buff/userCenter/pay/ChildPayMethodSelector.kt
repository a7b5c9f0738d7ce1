/*
 * Adapts the activity's child pay method selection into a function value, so a view holder can
 * report a tapped child option together with its parent method.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodChildInfo
import com.netease.buff.market.model.PayMethodInfo

internal class ChildPayMethodSelector(private val activity: PayActivity) : (PayMethodChildInfo, PayMethodInfo) -> Unit {

    override fun invoke(current: PayMethodChildInfo, parentPayMethodInfo: PayMethodInfo) {
        activity.selectChildMethod(current, parentPayMethodInfo)
    }
}
