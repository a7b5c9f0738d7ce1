/*
 * Wraps the server's currency list so list screens can consume it as a Pageable of CurrencyChoice.
 */
package com.netease.buff.settings_preferences.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.settings_preferences.model.CurrencyChoice
import com.squareup.moshi.Json

/** The currencies prices may be shown in, all on one page. */
data class SupportedCurrenciesResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<CurrencyChoice> {

    data class Data(
        @Json(name = "items") val currencies: List<CurrencyChoice> = emptyList()
    )

    override val items: List<CurrencyChoice>
        get() = data.currencies

    /**
     * Built from the item count and two ones, matching one page that holds every currency; an
     * empty list gives a count of 0.
     */
    override val pageInfo: PageInfo
        get() = PageInfo(items.size, 1, 1)
}
