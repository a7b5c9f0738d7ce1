/*
 * Binds one match row in a paged match list: an optional date header, both teams with logos, names
 * and scores, the start time, a coloured status label and the event name. The list mode given at
 * construction decides whether headers can appear and how the start time is formatted. bind stores
 * the item in data, and the row click set up once in init reads that field, so a click opens the
 * match that was bound last, after a login check.
 */
package app.match

import features.AppFeatureFlags
import app.listing.router.MatchNavigator
import com.netease.buff.databinding.ItemMatchDetailBinding
import app.match.format.MatchFormatter
import app.match.mode.MatchListMode
import app.match.mode.MatchStatus
import app.paging.PagingViewHolder
import extensions.exhaustive
import app.util.findActivityLaunchable
import util.getColor
import util.getString
import extensions.hide
import extensions.loadImage
import extensions.drawable
import app.util.setOnClickAction
import extensions.show
import com.netease.buff.discovery.match.res.MatchResIdsColor
import com.netease.buff.discovery.match.res.MatchResIdsDrawable
import com.netease.buff.discovery.match.res.MatchResIdsStyle
import com.netease.buff.discovery.match.model.MatchListItem

class MatchDetailViewHolder(
    val binding: ItemMatchDetailBinding,
    private val matchListMode: MatchListMode,
    private val launchEventDetail: ((String) -> Unit)?,
) : PagingViewHolder<MatchListItem>(binding.root) {

    /**
     * Assigned at the start of every bind; the click handler from init reads it, so bind must run
     * before the row is clicked.
     */
    private lateinit var data: MatchListItem

    init {
        // Registered once per holder, not once per bind; the match is opened only from the login
        // check's callback.
        binding.container.setOnClickAction {
            AppFeatureFlags.requireLogin(binding.root.context.findActivityLaunchable().launchableContext) {
                MatchNavigator.openMatchDetail(binding.root.context.findActivityLaunchable(), id = data.match.id)
            }
        }
    }

    override fun bind(dataPosition: Int, item: MatchListItem) {
        this.data = item

        // region Header
        if (matchListMode != MatchListMode.TODAY) {
            // Outside TODAY mode, the first match of each day gets a header with that day's date
            // and match count; TODAY mode never shows it.
            if (item.isFirstOfDay) {
                binding.header.show()
                // startTime is scaled by 1000 before formatting, and the L suffix keeps the
                // product a Long, so 1,700,000,000 becomes 1,700,000,000,000 without overflow.
                binding.headerDate.text = MatchFormatter.formatDate(item.match.startTime * 1000L)
                // A null dateCount shows as "0".
                binding.headerCount.text = binding.root.getString(MatchResIdsStyle.matchCountFormat, item.dateCount?.count ?: "0")
            } else {
                binding.header.hide()
            }
        } else {
            binding.header.hide()
        }
        // endregion

        // region 比赛信息
        val match = item.match
        match.lineUps.apply {
            left?.let {
                binding.teamLeftIcon.loadImage(url = it.logoUrl,
                        placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholder), fitCenter = true)
                binding.leftName.text = MatchFormatter.formatTeamName(it.name)
            } ?: run {
                // With no left team, an empty URL is loaded so the placeholder shows, and the name
                // is cleared so that a reused row keeps no text from an earlier item.
                binding.teamLeftIcon.loadImage(url = "",
                        placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholder), fitCenter = true)
                binding.leftName.text = ""
            }
            right?.let {
                binding.teamRightIcon.loadImage(url = it.logoUrl,
                        placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholderRight), fitCenter = true)
                binding.rightName.text = MatchFormatter.formatTeamName(it.name)
                binding.rightScore.text = it.score
            } ?: run {
                binding.teamRightIcon.loadImage(url = "",
                        placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholderRight), fitCenter = true)
                binding.rightName.text = ""
            }
            binding.leftScore.text = MatchFormatter.formatScore(left?.score, matchStatus = match.statusValue)
            binding.rightScore.text = MatchFormatter.formatScore(right?.score, matchStatus = match.statusValue)
            MatchFormatter.styleScores(binding.leftScore, left?.teamId, binding.rightScore, right?.teamId)
        }
        binding.time.text = MatchFormatter.formatStartTime(item.match.startTime * 1000L, isToday = matchListMode == MatchListMode.TODAY)
        // A status value that matches no MatchStatus gives null and falls to the else branch,
        // which shows "-" on the neutral background.
        val status = MatchStatus.values().firstOrNull { it.value == match.statusValue }
        when (status) {
            MatchStatus.LIVE -> {
                binding.status.text = getString(MatchResIdsStyle.statusLive)
                binding.status.setBackgroundColor(getColor(MatchResIdsColor.statusLiveBackground))
            }
            MatchStatus.UPCOMING -> {
                // Upcoming matches whose start time has already passed get their own label
                if (MatchFormatter.isPast(data.match.startTime * 1000L)) {
                    binding.status.text = getString(MatchResIdsStyle.statusOverdue)
                    binding.status.setBackgroundColor(getColor(MatchResIdsColor.statusOverdueBackground))
                } else {
                    binding.status.text = getString(MatchResIdsStyle.statusUpcoming)
                    binding.status.setBackgroundColor(getColor(MatchResIdsColor.statusUpcomingBackground))
                }
            }
            MatchStatus.ENDED -> {
                binding.status.text = getString(MatchResIdsStyle.statusEnded)
                binding.status.setBackgroundColor(getColor(MatchResIdsColor.statusNeutralBackground))
            }
            else -> {
                binding.status.text = "-"
                binding.status.setBackgroundColor(getColor(MatchResIdsColor.statusNeutralBackground))
            }
        }.exhaustive
        binding.eventIcon.loadImage(match.eventIcon,
                placeholder = binding.root.drawable(MatchResIdsDrawable.logoPlaceholder), fitCenter = true)
        // endregion

        // region 赛事名称
        binding.eventName.text = match.eventName
        binding.eventName.setOnClickAction {
            // The handler is replaced on every bind and captures this bind's match. It does
            // nothing without an event id, when the match is not clickable, or when no callback
            // was given.
            if (match.eventId != null && match.isClickable) {
                launchEventDetail?.invoke(match.eventId)
            }
        }
        // endregion
    }
}
