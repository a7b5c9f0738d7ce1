package com.netease.buff.settings_preferences.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.settings_preferences.model.CollectionSettingItem
import com.squareup.moshi.Json

/** The accounts sales proceeds can be received on (Alipay direct payment, Alipay, e-pay), all on one page. */
data class CollectionSettingsResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<CollectionSettingItem> {

    data class Data(@Json(name = "items") val items: List<CollectionSettingItem> = emptyList())

    override val items: List<CollectionSettingItem>
        get() = data.items

    override val pageInfo: PageInfo
        get() = PageInfo(items.size, 1, 1)
}
