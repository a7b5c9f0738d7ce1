/*
 * Binds one match row in a paged list, showing a header only above the first row, both teams with
 * logos, names and scores, the start time and the event name. bind stores the item in data. The
 * row click, registered once in init, reads that field, passes the login check and opens the match
 * that was bound last. Tapping the event name calls the optional launchEventDetail callback when
 * the event can be opened.
 */
package app.match

import features.AppFeatureFlags
import app.listing.router.MatchNavigator
import com.netease.buff.databinding.ItemMatchListBinding
import app.match.format.MatchFormatter
import app.match.mode.MatchListMode
import app.paging.PagingViewHolder
import app.util.findActivityLaunchable
import extensions.hide
import extensions.loadImage
import extensions.drawable
import app.util.setOnClickAction
import extensions.show
import com.netease.buff.discovery.match.res.MatchResIdsDrawable
import com.netease.buff.discovery.match.model.MatchListItem

class MatchListViewHolder(
    val binding: ItemMatchListBinding,
    private val matchListMode: MatchListMode,
    private val launchEventDetail: ((String) -> Unit)?,
) : PagingViewHolder<MatchListItem>(binding.root) {

    private lateinit var data: MatchListItem

    init {
        binding.root.setOnClickAction {
            AppFeatureFlags.requireLogin(binding.root.context.findActivityLaunchable().launchableContext) {
                MatchNavigator.openMatchDetail(binding.root.context.findActivityLaunchable(), id = data.match.id)
            }
        }
    }

    override fun bind(dataPosition: Int, item: MatchListItem) {
        this.data = item

        // region Header
        if (dataPosition == 0) {
            // The header appears only on the row at data position 0 and is hidden on every other
            // row, reused rows included.
            binding.header.show()
        } else {
            binding.header.hide()
        }
        // endregion

        // region 比赛信息
        val match = item.match
        match.lineUps.apply {
            // A missing team falls back to a fixed logo URL instead of an empty one, and its name
            // is formatted from null.
            binding.teamLeftIcon.loadImage(url = left?.logoUrl ?: "https://files.example/market/file/60c8515fa7f25241221c57c6W4KIauws03",
                    placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholder), fitCenter = true)
            binding.leftName.text = MatchFormatter.formatTeamName(left?.name)
            binding.teamRightIcon.loadImage(url = right?.logoUrl ?: "https://files.example/market/file/60c31f2e96dee41c53a2a646KvyttQRr03",
                    placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholderRight), fitCenter = true)
            binding.rightName.text = MatchFormatter.formatTeamName(right?.name)
            MatchFormatter.styleScores(binding.leftScore, left?.teamId, binding.rightScore, right?.teamId)
            binding.leftScore.text = MatchFormatter.formatScore(left?.score, matchStatus = match.statusValue)
            binding.rightScore.text = MatchFormatter.formatScore(right?.score, matchStatus = match.statusValue)
        }
        binding.time.text = MatchFormatter.formatStartTime(item.match.startTime * 1000L, isToday = matchListMode == MatchListMode.TODAY)
        // The event icon gets no placeholder, unlike the team logos.
        binding.eventIcon.loadImage(match.eventIcon, placeholder = null)
        // endregion

        // region 赛事名称
        binding.eventName.text = match.eventName
        // Without an event id, or when the match is not clickable, the name is disabled. Otherwise
        // it is enabled and given a handler that captures this bind's match.
        if (match.eventId == null || !match.isClickable) {
            binding.eventName.isEnabled = false
        } else {
            binding.eventName.isEnabled = true
            binding.eventName.setOnClickAction {
                launchEventDetail?.invoke(match.eventId)
            }
        }
        // endregion
    }
}
