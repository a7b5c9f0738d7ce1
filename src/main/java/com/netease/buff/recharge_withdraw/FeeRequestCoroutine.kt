/*
 * A suspend callable that requests the recharge fee for one amount, always with the HuaBei app pay
 * method. It returns the validated response for LoadFeeCoroutine to handle.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.recharge_withdraw.network.request.RechargeFeeRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.recharge_withdraw.network.response.RechargeFeeResponse
import com.netease.buff.market.model.PayMethodType

/**
 * fee 加载请求.
 */
class FeeRequestCoroutine(private val amount: Double) {
    suspend operator fun invoke(): ValidatedResult<RechargeFeeResponse> {
        val request = RechargeFeeRequest(amount, PayMethodType.EXTERNAL_HUA_BEI_APP)
        return request.call()
    }
}
