package com.netease.buff.csgo.collections.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.paging.PageInfo
import v7.BaseModel
import api.BaseResponse
import v7.Identifiable
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
data class CsgoCollectionsResponse(
    @Json(name = "data")
    val data: Data
) : BaseResponse(), PageInfo.Pageable<CollectionItem> {
    /**
     * The response is valid exactly when its data is valid.
     */
    override fun validate(): Boolean {
        return data.validate()
    }

    /**
     * Items and page info both come from data, so the paging layer reads a single source.
     */
    override val items: List<CollectionItem>
        get() = data.items
    override val pageInfo: PageInfo
        get() = data.pageInfo()

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "items")
        val items: List<CollectionItem>
    ) : BaseModel(), Identifiable {
        override fun validate(): Boolean {
            // Validity depends only on the items list passing checkList.
            return FieldValidator.checkList("items", items)
        }
    }
}
