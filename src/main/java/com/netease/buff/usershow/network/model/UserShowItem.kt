/*
 * Models one user show that Moshi parses from the server's JSON, with each field mapped to its
 * JSON name through @Json. isValid checks and normalises the parsed item. It pushes the server's
 * bookmark flag into the shared bookmark cache and drops share data unless the show passed review
 * and that data is valid. It then checks the required fields and, only if all of them pass, stamps
 * the show's app id onto each goods item. The two enums hold the string codes that the state and
 * recommend fields carry.
 */
package com.netease.buff.usershow.network.model

import app.bookmarks.BookmarkTargetType
import com.netease.buff.core.model.SealedUserShowTag
import com.netease.buff.core.model.ShareData
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import nv.UniqueItem
import bookmark.BookmarkManager
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class UserShowItem(
    @Json(name = "appid") val appId: String,
    @Json(name = "game") val game: String,
    @Json(name = "description") var description: String,
    @Json(name = "goods_list") val goods: MutableList<MarketGoodsPreviewItem>,
    @Json(name = "icon_height") val iconHeightOriginal: Int,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "icon_width") val iconWidthOriginal: Int,
    @Json(name = "icon_format") val iconFormat: String? = null,
    @Json(name = "icon_static") val iconStatic: String? = null,
    @Json(name = "id") val id: String,
    @Json(name = "publish_time") val publishTime: Long?,
    @Json(name = "share_data") var shareData: ShareData? = null,
    @Json(name = "state") var state: String? = null,
    @Json(name = "state_text") val stateText: String? = null,
    @Json(name = "up") val liked: Boolean,
    @Json(name = "ups_num") val likedCount: Long,
    @Json(name = "replies") val replyCount: Long,
    @Json(name = "user_id") val userId: String,
    @Json(name = "user_info") val userInfo: UserShowUserInfo? = null,
    @Json(name = "recommend") var recommend: String? = null,
    @Json(name = "bookmark") val bookmarked: Boolean? = null,
    @Json(name = "entry") val sourceEntry: Entry? = null,
    @Json(name = "has_followed") val hasFollowed: Boolean? = null,
    @Json(name = "tags") val tagList: List<SealedUserShowTag.UserShowTag>? = null,
    /** The tags a reviewer filed the show under, as a JSON list of tags. */
    @Json(name = "review_tags") val reviewTags: String? = null,
    /** The ids of the tags the show is filed under. */
    @Json(name = "tag_ids") val tagIds: MutableList<String> = mutableListOf(),
    /** The score reviewers gave the show. */
    @Json(name = "score") var score: Int? = null,
    /** What the author may still edit; null when the show can't be edited. */
    @Json(name = "edit_info") val editInfo: Map<String, Any?>? = null,
): UniqueIdentifiable, UniqueItem {
    // The server id doubles as the unique id, which is why isValid requires it to be a checked
    // string.
    override val uniqueId: String get() = id

    // This check has side effects even when it returns false, because the bookmark cache update
    // and the share-data clearing run before any field is checked.
    override fun isValid(): Boolean {
        val booked = bookmarked
        if (booked != null) {
            // Sync the bookmark state reported by the server into the local cache
            BookmarkManager.get().updateState(id, booked, false, BookmarkTargetType.USER_SHOW)
        }

        val data = shareData
        // Precedence groups this as (data non-null and invalid) or (state is not "1"). So a state
        // of "0" (PENDING), "2" or null clears share data even when that data is valid.
        if (data != null && !data.isValid() || state != ReviewStatus.PASSED.value) {
            shareData = null
        }

        // The && chain stops calling Validator after the first failure, so later fields are never
        // checked once one has failed.
        var valid = true
        valid = valid && Validator.checkString("game", game)
        valid = valid && Validator.checkString("id", id)
        valid = valid && Validator.checkList("goods_list", goods)
        valid = valid && Validator.checkString("icon_url", iconUrl)
        // The range starts at 0, so a zero size passes and only negative sizes fail.
        valid = valid && Validator.checkInRange("icon_height", iconHeightOriginal, IntRange(0, Int.MAX_VALUE))
        valid = valid && Validator.checkInRange("icon_width", iconWidthOriginal, IntRange(0, Int.MAX_VALUE))
        // Goods get the app id only when the whole show is valid, so an invalid show leaves its
        // goods unchanged.
        if (valid) goods.forEach { it.updateAppId(appId) }

        return valid
    }

    fun toDisplayItem(): DisplayUserShowItem {
        return DisplayUserShowItem(this)
    }

    // Each value is the raw string the server sends in state, compared directly, as in isValid's
    // PASSED check.
    enum class ReviewStatus(override val value: String) : ValueProvider {
        PENDING("0"),
        PASSED("1"),
        REJECTED("2"),
        DELETE("3"),
    }

    enum class RecommendStatus(override val value: String) : ValueProvider {
        UN_RECOMMEND("0"),
        RECOMMEND("1"),
    }
}
