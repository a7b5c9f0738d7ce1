/*
 * Keeps a pay method only when its id appears among PayMethodType's ids, which drops methods of
 * unrecognised types.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType

internal object PayMethodFilter : (PayMethodInfo) -> Boolean {
    override fun invoke(payMethod: PayMethodInfo): Boolean {
        return payMethod.payMethodId in PayMethodType.Companion.ids()
    }
}
