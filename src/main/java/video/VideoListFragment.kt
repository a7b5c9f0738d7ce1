/*
 * Lists videos page by page on top of ListFragment. newInstance stores the user id and pager flag
 * in the arguments, and the lazy properties read them back on first use. performRequest fetches a
 * page, parseResponse turns it into BuffNews items plus the page count, and createDataViewHolder
 * shows each item as a news row. The arguments must be set before any of those properties is read,
 * since requireArguments throws otherwise.
 */
package video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.NewsSnippetBinding
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.network.response.DiscoveryVideoListResponse
import news.request.DiscoveryVideoListRequest
import news.ui.list.NewsItemViewHolder

/**
 * The videos a user published, newest first, as news rows (a tab of the user page); without a
 * user, the videos of the current game (the discovery tab's video channel).
 */
class VideoListFragment : ListFragment() {

    companion object {
        private const val ARG_USER_ID = "user_id"
        private const val ARG_IN_PAGER = "in_pager"

        /** The server's sort key of the newest first. */
        private const val SORT_NEWEST = "created.desc"

        fun newInstance(userId: String?, inPager: Boolean): VideoListFragment = VideoListFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_USER_ID, userId)
                putBoolean(ARG_IN_PAGER, inPager)
            }
        }
    }

    /**
     * A missing or null id gives null, which switches the list to the current game's videos.
     */
    private val userId: String? by lazy { requireArguments().getString(ARG_USER_ID) }

    override val titleTextResId: Int = R.string.video

    /**
     * Only the list without a user depends on the current game, so only that list reacts to a game
     * switch.
     */
    override val monitorGameSwitch: Boolean by lazy { userId == null }

    override val emptyTextResId: Int = R.string.user_page__videos_empty

    override val endedTextResId: Int = R.string.user_page__videos_ended

    override val inPager: Boolean by lazy { requireArguments().getBoolean(ARG_IN_PAGER) }

    override val hasToolbar: Boolean by lazy { !inPager }

    /**
     * The current game is sent only when there is no user id; otherwise the user id alone filters
     * the request.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        DiscoveryVideoListRequest(startPage, pageSize, SORT_NEWEST, PersistentConfig.currentGame.takeIf { userId == null }, userId, null).execute()

    /** The page's videos and the number of pages. */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The result data must be a DiscoveryVideoListResponse, or this cast throws.
        val page = (result.data as DiscoveryVideoListResponse).data
        return page.items.map { BuffNews(it) } to page.totalPage
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        return NewsItemViewHolder(buffActivity, NewsSnippetBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
