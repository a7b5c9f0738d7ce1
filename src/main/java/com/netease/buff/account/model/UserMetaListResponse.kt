package com.netease.buff.account.model

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * 用户的功能开通列表接口的返回。
 */
data class UserMetaListResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "user_meta") val userMetaList: UserMetaList
    ) {
        /** Same as [userMetaList]. */
        val userMeta: UserMetaList get() = userMetaList
    }

    /**
     * The signed-in user's meta as last received, with what the screens keep beside it. Cleared
     * when the user logs out or switches.
     */
    object UserMetaEditor {
        /** The id of the Steam avatar the user picked, if any. */
        @Volatile
        var steamAvatarId: String? = null

        /** The name the user shows, if any. */
        @Volatile
        var displayName: String? = null

        /** The user meta as last received; null when none yet. */
        @Volatile
        var cachedMetaList: UserMetaList? = null

        /** The hash of the cached meta, as the server sent it. */
        @Volatile
        @set:JvmName("setMetaHashValue") var metaHash: String? = null

        /** When the cached meta was received, in epoch milliseconds. */
        @Volatile
        @set:JvmName("setMetaUpdateTimeValue") var metaUpdateTime: Long? = null

        fun setMetaList(metaList: UserMetaList?) {
            cachedMetaList = metaList
        }

        fun setMetaHash(hash: String?) {
            metaHash = hash
        }

        fun setMetaUpdateTime(timeMillis: Long?) {
            metaUpdateTime = timeMillis
        }

        /** Per game, whether the price chart may show the sell-minimum price history. */
        fun getSellMinPriceAvailablePermissionByGame(): Map<String, Boolean>? =
            cachedMetaList?.priceChartSourceGameToBuffSellPriceHistory

        /** Per game, whether the price chart offers the listing count. */
        fun getIsListingCountPermissionEnabledByGame(): Map<String, Boolean>? =
            cachedMetaList?.priceChartBuffSellingCountEnabledNonOVS

        /** Per game, whether the user may see the listing count. */
        fun getIsListingCountPermissionGrantedByGame(): Map<String, Boolean>? =
            cachedMetaList?.priceChartBuffSellingCountPermissionGrantedNonOVS
    }
}
