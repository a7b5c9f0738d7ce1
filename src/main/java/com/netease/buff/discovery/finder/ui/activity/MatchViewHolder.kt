/*
 * Binds one match card: team names and logos, then a card background, label background, state text
 * and time text chosen by status. The click listener is set once in init and reads the match field
 * that bindMatch last stored, so a recycled card opens whichever match it currently shows. A
 * status that maps to no MatchStatus hides the card.
 */
package com.netease.buff.discovery.finder.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.discovery.match.model.Match
import com.netease.buff.databinding.ItemMatchBinding
import extensions.asLaunchable
import extensions.exhaustive
import extensions.getDrawableCompat
import util.getString
import extensions.loadImage
import extensions.setDebouncedClickListener
import ext.setGone
import extensions.setVisible
import launch.LaunchChecker
import app.match.mode.MatchStatus
import matchtime.MatchTimeFormatter
import com.netease.buff.R
import app.listing.router.MatchNavigator

internal class MatchViewHolder(private val binding: ItemMatchBinding) : RecyclerView.ViewHolder(binding.root) {
  private var match: Match? = null

  init {
    binding.container.setDebouncedClickListener {
      // The local copy lets the null check smart-cast the mutable field.
      val match = match
      if (match != null) {
        val context = binding.root.context
        // The detail screen is opened only from inside the callback handed to
        // LaunchChecker.checkLaunchedByBuffApp.
        LaunchChecker.checkLaunchedByBuffApp(context.asLaunchable().launchableContext) {
          MatchNavigator.openMatchDetail(context.asLaunchable(), id = match.id)
        }
      }
    }
  }

  fun bindMatch(match: Match) {
    this.match = match

    binding.matchLeftName.text = match.lineUp.leftTeam?.name
    binding.matchRightName.text = match.lineUp.rightTeam?.name

    // A null logo falls back to a fixed default image URL for that side, with a side-specific
    // placeholder shown while loading.
    binding.matchLeftIcon.loadImage(match.lineUp.leftTeam?.logo
      ?: "https://cdn.example/market/file/team-left-default",
      placeholder = binding.root.getDrawableCompat(R.drawable.ic_team_left_placeholder), fitCenter = true)
    binding.matchRightIcon.loadImage(match.lineUp.rightTeam?.logo
      ?: "https://cdn.example/market/file/team-right-default",
      placeholder = binding.root.getDrawableCompat(R.drawable.ic_team_right_placeholder), fitCenter = true)

    binding.matchLeftIcon.setBackgroundResource(R.drawable.bg_match_team_icon)
    binding.matchRightIcon.setBackgroundResource(R.drawable.bg_match_team_icon)

    // Maps the raw status by comparing it with each MatchStatus.value; an unmatched value yields
    // null and reaches the else branch.
    when (MatchStatus.values().firstOrNull { it.value == match.status }) {
      MatchStatus.LIVE -> {
        // Each known branch makes the root visible again because a recycled card may have been
        // hidden by the else branch.
        binding.root.setVisible()

        binding.root.setBackgroundResource(R.drawable.bg_match_live)
        binding.matchInfo.setBackgroundResource(R.drawable.bg_match_live_label)
        binding.matchState.text = MatchTimeFormatter.formatScore(match)
        binding.matchTime.text = getString(R.string.match_live)
      }

      MatchStatus.UPCOMING -> {
        binding.root.setVisible()

        binding.matchState.text = getString(R.string.match_upcoming)

        // startTime is multiplied by 1000L so the product is a Long: 1,700,000,000 becomes
        // 1,700,000,000,000, which would not fit in an Int.
        if (MatchTimeFormatter.isToday(match.startTime * 1000L)) {
          binding.root.setBackgroundResource(R.drawable.bg_match_upcoming_soon)
          binding.matchInfo.setBackgroundResource(R.drawable.bg_match_upcoming_soon_label)
          binding.matchTime.text = getString(R.string.match_today) + " " + MatchTimeFormatter.formatTime(match.startTime * 1000L)
        } else {
          binding.root.setBackgroundResource(R.drawable.bg_match_upcoming)
          binding.matchInfo.setBackgroundResource(R.drawable.bg_match_upcoming_label)
          binding.matchTime.text = MatchTimeFormatter.formatTime(match.startTime * 1000L)
        }
      }

      MatchStatus.ENDED -> {
        binding.root.setVisible()

        binding.root.setBackgroundResource(R.drawable.bg_match_ended)
        binding.matchInfo.setBackgroundResource(R.drawable.bg_match_ended_label)
        binding.matchState.text = MatchTimeFormatter.formatScore(match)
        // Ended cards show the score as their state, and the ended label followed by the start
        // time.
        binding.matchTime.text = getString(R.string.match_ended) + " " + MatchTimeFormatter.formatTime(match.startTime * 1000L)
      }

      else -> {
        binding.root.setGone()
      }
    }.exhaustive
  }
}
