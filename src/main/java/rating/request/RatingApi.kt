/*
 * Holds the player-rating endpoint URL, built once from its API path.
 */
package rating.request

import com.netease.buff.core.ApiUrlBuilder

object RatingApi {

    val playerRatingPath = ApiUrlBuilder.url("/api/news/match/player_rating")

}
