package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.StoreStatus
import com.squareup.moshi.Json

/** A user's store: open or closed, its automatic closing time and the seller's info. */
data class StoreStatusResponse(
    @Json(name = "data") val storeStatus: StoreStatus
) : BaseResponse() {

    /** Valid when the store status is. */
    override fun isValid(): Boolean = storeStatus.isValid()
}
