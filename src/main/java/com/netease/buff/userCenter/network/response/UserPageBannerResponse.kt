package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.Banner
import com.squareup.moshi.Json

/** The banners of the user centre (the invitation banner among them). */
data class UserPageBannerResponse(@Json(name = "data") val page: Page) : BaseResponse() {

    data class Page(
        @Json(name = "items") val banners: List<Banner> = emptyList()
    )
}
