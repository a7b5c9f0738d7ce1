/*
 * Shows one match row of an event's list. The tap listener is set once in init and opens whichever
 * match render stored last.
 */
package holders

import app.listing.router.MatchNavigator
import app.match.format.MatchFormatter
import app.paging.PagingViewHolder
import com.netease.buff.databinding.MatchListItemBinding
import com.netease.buff.discovery.match.model.MatchListItem
import extensions.asLaunchable

/** One match of an event's match list: its time and its two teams with the score; a tap opens it. */
class MatchListItemViewHolder(private val binding: MatchListItemBinding) : PagingViewHolder<MatchListItem>(binding.root) {

    /**
     * Null until the first render, so a tap before that opens nothing.
     */
    private var item: MatchListItem? = null

    init {
        binding.root.setOnClickListener {
            item?.let { MatchNavigator.openMatchDetail(binding.root.context.asLaunchable(), id = it.match.id) }
        }
    }

    override fun render(dataPosition: Int, item: MatchListItem) {
        this.item = item
        val match = item.match
        binding.date.text = MatchFormatter.formatDate(match.startTime * 1000L)
        // Null names and scores are dropped before joining, so a left team A scoring 2 with no
        // right team shows "A 2".
        binding.teams.text = listOfNotNull(
            match.lineUp.leftTeam?.name, match.lineUp.leftTeam?.score, match.lineUp.rightTeam?.score, match.lineUp.rightTeam?.name
        ).joinToString(" ")
    }
}
