/*
 * Models the collections list response. Items from the nested data object are exposed directly for
 * paging, and the validity check is delegated to that object.
 */
package com.netease.buff.csgo.collections.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.paging.PageInfo
import v7.BaseModel
import api.BaseResponse
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
data class CsgoCollectionsResponse(
    @Json(name = "data")
    val data: Data
) : BaseResponse(), PageInfo.Pageable<CollectionItem> {
    override fun isValid(): Boolean {
        // Valid only if the items list passes the list check in Data.
        return data.isValid()
    }

    override val items: List<CollectionItem> get() = data.items

    /** All collections come in one page. */
    override val pageInfo: PageInfo get() = PageInfo(data.items.size, 1, 1)

    /**
     * Matches the JSON "data" object, which carries only the items list.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "items")
        val items: List<CollectionItem>
    ) : BaseModel(), UniqueIdentifiable {
        override fun isValid(): Boolean {
            return FieldValidator.checkList("items", items)
        }
    }
}
