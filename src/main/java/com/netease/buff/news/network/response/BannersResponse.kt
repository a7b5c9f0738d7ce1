package com.netease.buff.news.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.Banner
import com.squareup.moshi.Json

/** The banners above the discovery feed of a game. */
data class BannersResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<Banner> = emptyList())
}
