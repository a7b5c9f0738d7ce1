/*
 * Shows the player ratings of one match as a two-column grid, fetched in a single request. Two
 * paths keep it current. A comment-store listener reloads the list when a new rating comment for
 * this match arrives. A light-up event stream patches the affected player's rating and comment in
 * the model and in its visible view holder. The listener is registered with the view and removed
 * when the view is destroyed.
 */
package com.netease.buff.discovery.match.detail

import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.core.os.bundleOf
import app.common.ui.CommentStore
import router.CommentRouter.TargetType
import app.paging.SelectionPolicy
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.discovery.match.res.MatchResIdsStyle
import com.netease.buff.discovery.match.network.response.RatingListResponse
import com.netease.buff.rating.RatingRepository
import com.netease.buff.databinding.ItemMatchRatingBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import requests.MatchRatingRequest
import viewholders.MatchRatingViewHolder
import extensions.dp
import extensions.inflater
import delegates.viewProperty

class MatchRatingFragment : ListFragment() {

    companion object {
        fun newInstance(matchId: String): MatchRatingFragment {
            return MatchRatingFragment().apply {
                arguments = bundleOf("match_id" to matchId)
            }
        }
    }

    private val matchId by lazy { requireArguments().getString("match_id")!! }

    override val titleTextResId: Int = MatchResIdsStyle.matchRatingTitle
    /**
     * The title, empty and ended texts share one resource.
     */
    override val emptyTextResId: Int = titleTextResId
    override val endedTextResId: Int = emptyTextResId
    override val hasToolbar = false
    override val multiPage = false
    override val style = ListStyle.GRIDS
    override val gridsSpacing by viewProperty { resources.dp(15) }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): MatchRatingViewHolder {
        return MatchRatingViewHolder(activity, ItemMatchRatingBinding.inflate(parent.inflater, parent, false), matchId)
    }

    // Reloads the list once for each new rating comment posted on this match.
    private val commentListener = object : CommentStore.Listener {

        // Ids of comments already handled, so a comment reported twice triggers one reload. The
        // set belongs to the fragment instance and survives view recreation.
        private val commentIds = LinkedHashSet<String>()

        override fun onCommentAdded(comment: CommentDisplay) {
            if (comment.comment.targetType == TargetType.MATCH_RATING.value && comment.comment.objectId == matchId && !commentIds.contains(comment.comment.id)) {
                commentIds.add(comment.comment.id)
                adapter.reload()
            }
        }
    }

    override fun onDestroyView() {
        CommentStore.unregister(commentListener)
        super.onDestroyView()
    }

    /**
     * multiPage is false, so startPage, pageSize and force are ignored and one request returns the
     * whole list.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<RatingListResponse> {
        return MatchRatingRequest(matchId).execute()
    }

    override fun calculateGridSpan() = 2

    override fun onPostInitialize() {
        super.onPostInitialize()
        adapter.scrollDelayMs = 0L
        observableStartLightUpEvent()
    }

    // Applies light-up events to the matching player's item and its visible view holder.
    private fun observableStartLightUpEvent() {
        RatingRepository.lightUpEvents().onEach {
            val items = adapter.getItems()
            // Items are matched by the repository key built from this match id and the player's
            // uniqueId; an event for a player in another match yields -1 and is skipped.
            val index = items.indexOfFirst { player -> RatingRepository.uniqueKey(matchId, (player as RatingListResponse.ESportsPlayer).uniqueId) == it.playerKey }
            if (index < 0) {
                return@onEach
            }
            val player = adapter.getItems().getOrNull(index) as? RatingListResponse.ESportsPlayer
            // The model is updated even when the row is off screen, so it shows the new rating
            // once bound; findViewHolderForAdapterPosition returns null for rows not laid out.
            player?.rating = it.rating
            val viewHolder = binding?.list?.findViewHolderForAdapterPosition(index)
            (viewHolder as? MatchRatingViewHolder)?.setRating(it.rating)
            // A null or blank comment leaves the stored comment and the comment count unchanged;
            // only the rating is applied.
            it.comment?.let { comment ->
                if (comment.isNotBlank()) {
                    player?.comment = comment
                    if (viewHolder is MatchRatingViewHolder) {
                        viewHolder.setComment(comment, index)
                        viewHolder.setCommentCount(it.commentCount)
                    }
                }
            }
        }.launchIn(coroutineScope)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister call in onDestroyView, so reloads happen only while a view
        // exists.
        CommentStore.register(commentListener)
    }
}
