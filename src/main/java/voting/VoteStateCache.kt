package voting

import com.netease.buff.vote.network.model.Vote
import java.util.concurrent.ConcurrentHashMap

/** The last known vote of each topic post, by post id. */
object VoteStateCache {

    private val votes = ConcurrentHashMap<String, Vote>()

    /** Records [vote] for post [postId]; null forgets it. */
    fun updateVote(postId: String, vote: Vote?) {
        if (vote == null) votes.remove(postId) else votes[postId] = vote
    }
}
