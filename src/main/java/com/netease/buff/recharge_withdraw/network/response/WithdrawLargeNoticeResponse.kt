package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.netease.buff.recharge_withdraw.network.model.LargeWithdrawInfoItem
import com.squareup.moshi.Json

/**
 * The limits of large withdrawals. The last one read is kept until a withdrawal changes them.
 */
data class WithdrawLargeNoticeResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "bank") val bankInfo: LargeWithdrawInfoItem)

    override fun isValid(): Boolean {
        setCached(this)
        return true
    }

    companion object {
        @Volatile
        private var cached: WithdrawLargeNoticeResponse? = null

        fun getCached(): WithdrawLargeNoticeResponse? = cached

        /** Null drops the kept limits, so that they are read again. */
        fun setCached(response: WithdrawLargeNoticeResponse?) {
            cached = response
        }
    }
}
