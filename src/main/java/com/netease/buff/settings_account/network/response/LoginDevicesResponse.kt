/*
 * Moshi model for the login-devices response. The "data" object becomes a Page holding LoginInfo
 * items and paging counts. The outer class exposes those items and a PageInfo to the paging code
 * and delegates its validity check to the page.
 */
package com.netease.buff.settings_account.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import v7.BaseModel
import api.BaseResponse
import ue.UniqueIdentifiable
import app.paging.PageInfo
import app.paging.UniqueIdProvider
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
class LoginDevicesResponse(
        @Json(name="data")
        val page: Page
        ): BaseResponse(), PageInfo.Pageable<LoginDevicesResponse.LoginInfo> {
    /**
     * Read through page on each access; no separate copy is kept.
     */
    override val items: List<LoginInfo> get() {
        return page.items
    }
    override val pageInfo: PageInfo get() {
        return page.pageInfo
    }

    override fun isValid(): Boolean {
        return page.isValid()
    }

    /**
     * If page_num or total_page is absent it defaults to 1, and an absent total_count defaults to
     * 0.
     */
    @JsonClass(generateAdapter = true)
    data class Page(
            @Json(name = "items")
            val items: List<LoginInfo>,
            @Json(name = "page_num")
            val pageNum: Int = 1,
            @Json(name = "total_page")
            val totalPage: Int = 1,
            @Json(name = "total_count")
            val totalCount: Int = 0
            ): BaseModel(), UniqueIdentifiable {

        /**
         * Built fresh on each read, with the arguments in this order: total count, then current
         * page, then page count.
         */
        val pageInfo: PageInfo
            get() = PageInfo(totalCount, pageNum, totalPage)

        override fun isValid(): Boolean {
            return FieldValidator.isListValid("items", items)
        }
    }

    /**
     * As a data class, equality compares every field. The list page relies on this when it matches
     * rows against currentLoginInfo.
     */
    @JsonClass(generateAdapter = true)
    data class LoginInfo(
            @Json(name = "device_name")
            val deviceName: String = "",
            @Json(name="id")
            val id: String,
            @Json(name = "is_current")
            val isLocalDevice: Boolean = false,
            @Json(name = "location")
            val location: String?,
            @Json(name = "logged_in")
            val loggedIn: Boolean = false,
            @Json(name="platform")
            val platform: String = "",
            @Json(name = "time")
            val timeSeconds: Long
            ): UniqueIdentifiable, UniqueIdProvider {

        /**
         * Validity looks only at id; the other fields are not checked.
         */
        override fun isValid(): Boolean {
            return FieldValidator.isValid("id", id)
        }

        /**
         * The id serves as the unique id, so two entries with the same id count as the same item.
         */
        override val uniqueId: String get() = id
    }
}
