/*
 * Holds a player-rating list for a match, parsed by Moshi, with the two teams in separate lists.
 * It exposes them as a single page whose items interleave left and right players, padding the
 * shorter team with placeholder players. The nested types describe each player's rating, tags and
 * hot comment.
 */
package com.netease.buff.discovery.match.network.response

import com.netease.buff.discovery.match.model.MatchStatsTeamPlayer
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import app.paging.PageInfo
import nv.UniqueItem
import api.BaseResponse
import java.util.UUID

@JsonClass(generateAdapter = true)
data class RatingListResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<RatingListResponse.ESportsPlayer> {

    /**
     * Counts real players only, while items pads the shorter team. With 5 left and 3 right
     * players, totalCount is 8 but items holds 10.
     */
    override val pageInfo: PageInfo
        get() = PageInfo(
            totalCount = data.teamLeft.size + data.teamRight.size,
            pageNum = 1,
            pageCount = 1
        )

    /**
     * Built again on each access, alternating left then right: with left [A, B] and right [X], the
     * result is A, X, B, placeholder.
     */
    override val items: List<ESportsPlayer>
        get() = ArrayList<ESportsPlayer>().apply {
            val size = maxOf(data.teamRight.size, data.teamLeft.size)
            for (i in 0 until size) {
                // add returns true, so let never yields null and the placeholder is only added
                // when the index is past the end of the team.
                data.teamLeft.getOrNull(i)?.let { add(it) } ?: add(createEmptyPlayer())
                data.teamRight.getOrNull(i)?.let { add(it) } ?: add(createEmptyPlayer())
            }
        }

    /**
     * A random id gives each placeholder a distinct uniqueId; since items is rebuilt on every
     * access, placeholders get new ids each time.
     */
    private fun createEmptyPlayer() = ESportsPlayer(
        playerInfo = MatchStatsTeamPlayer(
            id = UUID.randomUUID().toString()
        ),
        isEmptyItem = true
    )

    /**
     * Only the right team is checked, so a response with an empty left team still counts as valid.
     */
    override fun isValid() = data.teamRight.isNotEmpty()

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "team_left") val teamLeft: List<ESportsPlayer>,
        @Json(name = "team_right") val teamRight: List<ESportsPlayer>
    )

    /**
     * isEmptyItem is ignored by Moshi, so parsed players always have false; only createEmptyPlayer
     * sets it.
     */
    @JsonClass(generateAdapter = true)
    data class ESportsPlayer(
        @Json(name = "player_info") val playerInfo: MatchStatsTeamPlayer,
        @Json(name = "hot_comment") val hotComment: HotComment? = null,
        @Json(name = "rating") var rating: String? = null,
        @Json(name = "rating_count") var ratingCount: String? = null,
        @Json(name = "tags") val tags: List<Tag>? = null,
        @Json(name = "user_rating") var userRatingStarCount: Int = 0,
        @Json(ignore = true)
        val isEmptyItem: Boolean = false
    ) : UniqueItem {

        /** The comment the user posted with a rating here, shown instead of the hot comment. */
        @Transient
        var comment: String? = null

        // Falls back to an empty string when the player info has no player id.
        val playerId: String
            get() = playerInfo.playerId ?: ""

        override val uniqueId: String
            get() = playerInfo.id ?: ""
    }

    @JsonClass(generateAdapter = true)
    data class Tag(
        @Json(name = "name") val name: String? = null,
        @Json(name = "type") val type: TagType? = null
    )

    /**
     * The id is the JSON string for each color.
     */
    enum class TagType(override val id: String) : Identifiable<String> {
        RED("red"),
        GREEN("green")
    }

    @JsonClass(generateAdapter = true)
    data class HotComment(
        @Json(name = "comment") val comment: String? = null,
        @Json(name = "user_avatar") val userAvatar: String? = null
    )
}
