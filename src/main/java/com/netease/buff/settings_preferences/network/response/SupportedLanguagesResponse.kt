/*
 * Wraps the server's language list so list screens can consume it as a Pageable of LanguageSpec.
 */
package com.netease.buff.settings_preferences.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.settings_preferences.model.LanguageSpec
import com.squareup.moshi.Json

/** The languages the server can answer in, all on one page. */
data class SupportedLanguagesResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<LanguageSpec> {

    data class Data(
        @Json(name = "items") val languages: List<LanguageSpec> = emptyList()
    )

    override val items: List<LanguageSpec>
        get() = data.languages

    /**
     * Built from the item count and two ones, matching one page that holds every language; an
     * empty list gives a count of 0.
     */
    override val pageInfo: PageInfo
        get() = PageInfo(items.size, 1, 1)
}
