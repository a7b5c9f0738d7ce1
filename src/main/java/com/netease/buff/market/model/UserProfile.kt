/*
 * Models a user profile parsed from JSON by Moshi: seller basics, 7-day selling stats, optional
 * share data, store state and tabs to hide. BasicProfile derives a VIP type and the avatar to show
 * from its raw fields. isValid accepts every instance.
 */
package com.netease.buff.market.model

import com.netease.buff.core.model.ShareData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import dc.UserActiveLevel
import dc.VipType
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class UserProfile(
    @Json(name = "seller_info")
    val sellerInfo: BasicProfile,

    @Json(name = "seller_stats")
    val sellerStats: SellStatsEntity,

    @Json(name = "share_data")
    val shareData: ShareData? = null,

    @Json(name = "store_state")
    val storeState: String,

    @Json(name = "hide_tab_list")
    val hideTabs: List<String>?
) : UniqueIdentifiable {

    override fun isValid(): Boolean = true

    /**
     * When homepage is absent, homepageName defaults to nickname, since a Kotlin default can refer
     * to an earlier constructor parameter.
     */
    @JsonClass(generateAdapter = true)
    data class BasicProfile(
        @Json(name = "user_id")
        val userId: String,

        @Json(name = "avatar")
        val avatar: String?,

        @Json(name = "avatar_safe")
        val avatarSafe: String? = null,

        @Json(name = "nickname")
        val nickname: String,

        @Json(name = "v_types")
        val vipTypes: List<String>? = null,

        @Json(name = "homepage")
        val homepageName: String = nickname,

        @Json(name = "bio")
        val biography: String? = null,

        @Json(name = "article_count")
        val articleCount: Int? = null,

        @Json(name = "blog_count")
        val snippetCount: Int? = null,

        @Json(name = "preview_config")
        val userShowConfig: Map<String, UserShowPermission>? = null,

        @Json(name = "preview_count")
        val userShowCounts: Map<String, Int>? = null,

        @Json(name = "video_count")
        val videoCount: Int? = null,

        @Json(name = "contract_count")
        val brameDorContractCount: Int? = null,

        @Json(name = "allow_bundle_inventory")
        val allowPackageSelling: Boolean = false,

        @Json(name = "has_bundle_inventory_order")
        val hasPackageSelling: Boolean = false,

        @Json(name = "active_level")
        val userActiveLevel: UserActiveLevel? = null
    ) {
        /**
         * Takes the first vipTypes entry, in list order, that equals some VipType value and skips
         * strings with no match. A null list or no match gives null. Like displayAvatar, it is a
         * body property, so data class equals and copy ignore it.
         */
        val vipType = vipTypes?.firstNotNullOfOrNull { vip -> VipType.values().find { it.value == vip } }

        /** Falls back to [avatar] when [avatarSafe] is missing or blank */
        val displayAvatar: String? = if (avatarSafe.isNullOrBlank()) avatar else avatarSafe
    }

    /**
     * Only the "7" key is mapped, and week is null when that key is missing.
     */
    @JsonClass(generateAdapter = true)
    data class SellStatsEntity(
        /** 7 days performance */
        @Json(name = "7")
        val week: SellStats?
    )

    /**
     * Both figures arrive as preformatted strings and are kept as text, not numbers.
     */
    @JsonClass(generateAdapter = true)
    data class SellStats(
        @Json(name = "formatted_deliver_rate")
        val realDeliverRate: String?,

        @Json(name = "formatted_average_duration")
        val realAverageDuration: String?
    )

    /**
     * A missing market_preview defaults readable to DENIED's 0.
     */
    @JsonClass(generateAdapter = true)
    data class UserShowPermission(
        @Json(name = "market_preview")
        val readable: Int? = PermissionLevel.DENIED.value
    )

    /**
     * Values match UserShowPermission.readable: 1 for granted, 0 for denied.
     */
    enum class PermissionLevel(val value: Int) {
        GRANTED(1),
        DENIED(0)
    }
}
