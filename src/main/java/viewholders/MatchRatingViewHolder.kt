package viewholders

import android.app.Activity
import app.listing.router.MatchNavigator
import app.paging.PagingViewHolder
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.ItemMatchRatingBinding
import com.netease.buff.discovery.match.network.response.RatingListResponse.ESportsPlayer
import extensions.hide
import extensions.onClick
import extensions.show

/**
 * One player of a match's rating list ([matchId]): the player, the rating, how many rated and the
 * hot comment. A padding item of the shorter team shows nothing.
 */
class MatchRatingViewHolder(
    private val activity: Activity?,
    private val binding: ItemMatchRatingBinding,
    private val matchId: String
) : PagingViewHolder<ESportsPlayer>(binding.root) {

    override fun render(dataPosition: Int, item: ESportsPlayer) {
        binding.root.onClick {
            (activity as? ActivityLaunchable)?.let {
                MatchNavigator.openMatchRatingDetail(it, null, matchId, item.playerId, item.playerId, dataPosition % 2 == 0)
            }
        }
        if (item.isEmptyItem) {
            binding.root.hide()
            return
        }
        binding.root.show()
        binding.playerName.text = item.playerId
        setRating(item.rating)
        binding.ratingCount.text = item.ratingCount
        setComment(item.comment ?: item.hotComment?.comment ?: "", dataPosition)
    }

    fun setRating(rating: String?) {
        binding.rating.text = rating
    }

    /** Shows [comment] as the player's hot comment; [index] is the player's place in the list. */
    fun setComment(comment: String, @Suppress("UNUSED_PARAMETER") index: Int) {
        binding.comment.text = comment
    }

    fun setCommentCount(count: String?) {
        binding.ratingCount.text = count
    }
}
