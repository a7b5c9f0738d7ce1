package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The page the KYC (ZignSec) web verification starts at.
 */
data class KycVerifyRedirectUrlResponse(@Json(name = "data") val data: RedirectInfo) : BaseResponse() {

    data class RedirectInfo(@Json(name = "url") val url: String)

    fun redirectInfo(): RedirectInfo = data

    override fun isValid(): Boolean = data.url.isNotBlank()
}
