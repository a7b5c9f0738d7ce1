/*
 * Submits one player's integer rating for a match as a form-encoded POST to the path held by
 * RatingApi.
 */
package rating.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.rating.network.RatingResponse
import ui.dialog.FormEncoder

class PlayerRatingRequest(matchId: String, playerId: String, rating: Int)
    : ApiRequest<RatingResponse>(
        Method.POST,
        url = RatingApi.playerRatingPath,
        body = encodeBody(matchId, playerId, rating)
) {

    companion object {

        /**
         * Encodes match_id, player_id and rating as form fields, then converts the result to
         * bytes.
         */
        private fun encodeBody(matchId: String, playerId: String, rating: Int): ByteArray {
            val params = mapOf("match_id" to matchId, "player_id" to playerId, "rating" to rating)
            return FormEncoder.encode(params).toByteArray()
        }
    }
}
