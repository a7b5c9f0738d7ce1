package com.netease.buff.rating

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the rating lists of a match when one of its players was rated: the player's new [LightUpEvent.rating]
 * and the comment that came with it. Players are named by [uniqueKey].
 */
object RatingRepository {

    /** Player [playerKey] now has [rating]; [comment] (when not blank) was posted with it. */
    class LightUpEvent(
        val playerKey: String,
        val rating: String?,
        val comment: String? = null,
        val commentCount: String? = null
    )

    private val events = MutableSharedFlow<LightUpEvent>(extraBufferCapacity = 16)

    /** The key of player [uniqueId] in match [matchId]. */
    fun uniqueKey(matchId: String, uniqueId: String): String = "$matchId $uniqueId"

    /** The ratings, as they happen. */
    fun lightUpEvents(): SharedFlow<LightUpEvent> = events.asSharedFlow()

    /** Tells the lists of the new rating [event]. */
    fun post(event: LightUpEvent) {
        events.tryEmit(event)
    }
}
