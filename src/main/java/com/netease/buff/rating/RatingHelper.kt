package com.netease.buff.rating

import android.app.Activity
import com.netease.buff.comment_reply.model.CommentRelatedRatingInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import router.CommentRouter

/**
 * The stars the user gives a player rating while commenting on it. The comment screen's
 * [StarRatingView] is bound with [bind]; each pick is kept per rating ([cachedStarCount]), so the
 * screen opens with it again, and is told through [flow] to the comment lists of that rating,
 * which light up the user's own comments.
 */
object RatingHelper {

    /** The user gave [lightUp] stars on the rating [key] (see [keyOf]). */
    class LightUpEvent(val key: String, val lightUp: Int)

    private val starCounts = mutableMapOf<String, Int>()

    private val events = MutableSharedFlow<LightUpEvent>(extraBufferCapacity = 16)

    /** Whether comments of [targetType] are comments on a player rating. */
    fun isRatingType(targetType: String?): Boolean = targetType == CommentRouter.TargetType.MATCH_RATING.value

    /** The key of rating [ratingKey] of item [targetId], as [LightUpEvent.key] names it. */
    fun keyOf(targetId: String, ratingKey: String): String = "$targetId $ratingKey"

    /** The picks of stars, as they happen. */
    fun flow(): SharedFlow<LightUpEvent> = events.asSharedFlow()

    /** The stars last picked on rating [ratingId], or null when none was picked. */
    fun cachedStarCount(ratingId: String): Int? = starCounts[ratingId]

    /**
     * Lets the user pick stars on [view] for rating [ratingId] (of [ratingInfo]'s item): a tap
     * lights the stars up to the tapped one and records the pick.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bind(activity: Activity, view: StarRatingView, ratingInfo: CommentRelatedRatingInfo?, ratingId: String) {
        view.setRatingBusinessId(ratingId)
        view.setClickEnable(true)
        view.setRatingClickListener(object : StarRatingView.ClickListener {
            override fun onRatingClick(ratingBusinessId: String?, starCount: Int) {
                view.updateStarLightUpCount(starCount)
                val id = ratingBusinessId ?: return
                starCounts[id] = starCount
                ratingInfo?.let { events.tryEmit(LightUpEvent(keyOf(it.targetId, id), starCount)) }
            }
        })
    }
}
