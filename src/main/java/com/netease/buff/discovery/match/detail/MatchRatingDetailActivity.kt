/*
 * Shows one player's match rating and the number of ratings, and lets the user rate the player
 * with stars. onCreate fills the views from the match's rating list. Each star tap sends a rating;
 * when the server accepts it, the views are refreshed and an event is posted to RatingRepository
 * under the player's list id. uniqueId links the two steps and stays null until the first load
 * finds the player.
 */
package com.netease.buff.discovery.match.detail

import android.os.Bundle
import app.endpoints.OkResult
import app.listing.router.MatchNavigator
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ActivityMatchRatingDetailBinding
import com.netease.buff.rating.RatingRepository
import com.netease.buff.rating.StarRatingView
import extensions.launchOnUI
import rating.request.PlayerRatingRequest
import requests.MatchRatingRequest

/**
 * One player's rating in a match ([MatchNavigator.MatchRatingDetailArgs] under "_arg"): the rating
 * and how many rated, and stars the user taps to rate the player.
 */
class MatchRatingDetailActivity : BuffActivity() {

    /**
     * Cast from the "_arg" extra; starting the activity without it fails on first use.
     */
    private val args by lazy { intent.getSerializableExtra("_arg") as MatchNavigator.MatchRatingDetailArgs }

    private lateinit var binding: ActivityMatchRatingDetailBinding

    /** The player's id in the rating list, which names the player in rating events. */
    private var uniqueId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMatchRatingDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.playerName.text = args.playerName
        // Tags the stars with the player's id, which the click listener gets back as
        // ratingBusinessId.
        binding.ratingStars.setRatingBusinessId(args.playerId)
        binding.ratingStars.setRatingClickListener(object : StarRatingView.ClickListener {
            override fun onRatingClick(ratingBusinessId: String?, starCount: Int) = rate(starCount)
        })
        // Picks the first non-empty list row whose playerId matches. If none matches, the views
        // keep their layout defaults and uniqueId stays null.
        launchOnUI {
            val result = MatchRatingRequest(args.id).execute()
            if (result is OkResult) {
                val player = result.data.items.firstOrNull { !it.isEmptyItem && it.playerId == args.playerId } ?: return@launchOnUI
                uniqueId = player.uniqueId
                binding.rating.text = player.rating
                binding.ratingCount.text = player.ratingCount
                binding.ratingStars.updateStarLightUpCount(player.userRatingStarCount)
            } else if (result is MessageResult) {
                toastShort(result.message)
            }
        }
    }

    private fun rate(starCount: Int) {
        launchOnUI {
            // The stars change only after the server accepts the rating, so a failed request
            // leaves the previous count lit.
            when (val result = PlayerRatingRequest(args.id, args.playerId, starCount).execute()) {
                is OkResult -> {
                    binding.ratingStars.updateStarLightUpCount(starCount)
                    binding.rating.text = result.data.data.rating
                    binding.ratingCount.text = result.data.data.ratingCount
                    // Skipped when the first load found no player or has not finished, so no event
                    // is posted for that rating.
                    uniqueId?.let {
                        // The key combines the match id with the list row's id, so the event names
                        // this player in this match.
                        RatingRepository.post(RatingRepository.LightUpEvent(RatingRepository.uniqueKey(args.id, it), result.data.data.rating))
                    }
                }
                is MessageResult -> toastShort(result.message)
            }
        }
    }
}
