package com.netease.buff.market.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import level.UserLevel
import java.util.concurrent.ConcurrentHashMap

/**
 * 用户的基本信息（买家、卖家、作者）
 *
 * [BasicUserJsonAdapter] reads and writes it; [storeEnabled] is kept under a local key only, and
 * [remark] and [tag] are set after construction as it is.
 *
 * @property avatarRaw 头像链接
 * @property avatarSafe 审核过的头像链接
 * @property vipTypes 认证类型
 * @property isAutoAccept 自动接受报价
 * @property level 活跃等级
 */
@JsonClass(generateAdapter = true)
data class BasicUser(
    @Json(name = "user_id") val id: String = "",
    @Json(name = "avatar") val avatarRaw: String? = null,
    @Json(name = "avatar_safe") val avatarSafe: String? = null,
    @Json(name = "ip_location") val ipLocation: String? = null,
    @Json(name = "nickname") val nickname: String = "",
    @Json(name = "v_types") val vipTypes: List<String>? = null,
    @Json(name = "is_auto_accept") val isAutoAccept: Boolean? = null,
    @Json(name = "active_level") val level: UserLevel? = null
) {
    /** Same as [level]. */
    val badge: UserLevel? get() = level

    /** 是否开通了店铺 */
    @Json(name = "__androidLocal__storeEnabled")
    var storeEnabled: Boolean = false

    /** The remark the viewer gave this user, shown in place of the nickname; null for none. */
    @Json(name = "remark")
    var remark: String? = null

    /** A short label the market gives the user (e.g. a verified trader), shown beside their messages. */
    @Json(name = "tag")
    var tag: String? = null

    /** Same as [remark]. */
    val remarkName: String? get() = remark

    /** The membership ([vipType]) that dresses the user's avatar with its badge and the name in its colour. */
    val decoration: dc.VipType? get() = vipType

    /** Same as [decoration]. */
    val avatarDecoration: dc.VipType? get() = decoration

    /** 头像：优先用审核过的链接 */
    val avatar: String? get() = avatarSafe ?: avatarRaw

    /** The first membership in [vipTypes] that the app knows, or null. */
    val vipType: dc.VipType? get() = vipTypes?.firstNotNullOfOrNull { v -> dc.VipType.entries.firstOrNull { it.value == v } }

    /** Same as [level]. */
    val vipLevel: UserLevel? get() = level

    /** The name shown; a user without one shows as unknown. */
    fun displayName(resources: android.content.res.Resources): String =
        nickname.ifBlank { resources.getString(com.netease.buff.R.string.social_message_unknown_user) }

    /** A valid user is remembered, so that later pages can [lookup] it by id. */
    fun isValid(): Boolean {
        val ok = Validator.checkString("user_id", id) && Validator.checkString("nickname", nickname)
        if (ok) {
            known[id] = this
        }
        return ok
    }

    companion object {
        private val known = ConcurrentHashMap<String, BasicUser>()

        /** The instance whose values are all defaults. */
        val defaults = BasicUser()

        /** A user with no id and no name, for places that need one before the real user is known. */
        fun empty(): BasicUser = BasicUser()

        /** The user with [userId] seen valid in an earlier response, or null. */
        fun lookup(userId: String): BasicUser? = known[userId]
    }
}
