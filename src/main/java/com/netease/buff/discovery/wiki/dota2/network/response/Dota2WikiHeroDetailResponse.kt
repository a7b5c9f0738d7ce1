package com.netease.buff.discovery.wiki.dota2.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** A hero's page of the wiki: the items of the hero. */
data class Dota2WikiHeroDetailResponse(@Json(name = "data") val data: HeroDetail) : BaseResponse() {

    data class HeroDetail(
        @Json(name = "name") val name: String = "",
        @Json(name = "items") val items: List<Dota2WikiResponse.Dota2WikiItem> = emptyList()
    )
}
