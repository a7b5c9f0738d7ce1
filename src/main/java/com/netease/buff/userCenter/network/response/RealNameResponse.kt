package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.buff.userCenter.model.RealName
import com.squareup.moshi.Json

/**
 * The answer of the real-name query, with the ways the user may verify their identity; reading it keeps them as
 * [CertTypeConfig.current], with this real name.
 */
data class RealNameResponse(
    @Json(name = "data") val data: RealName,
    @Json(name = "cert_type_config") val certTypeConfig: CertTypeConfig? = null
) : BaseResponse() {

    override fun isValid(): Boolean {
        CertTypeConfig.update((certTypeConfig ?: CertTypeConfig.current() ?: CertTypeConfig()).copy(realName = data))
        return true
    }
}
