/*
 * Lists one user's snippets on a pager page, loading them page by page from the finder endpoint.
 * Entries that are not snippets with content are dropped, and each remaining row is shown through
 * a news holder with the author not clickable. An article-event observer and a comment listener
 * are registered after initialization and unregistered when the view is destroyed. The comment
 * listener keeps each row's comment count in step with comments and replies added or removed.
 * Exposure and click tracking both convert between adapter positions, which count a header row
 * when one is present, and indexes into items.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.discovery.finder.model.DiscoveryFinderItem
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderResponse
import app.common.ui.CommentStore
import res.Strings
import finderdata.FinderDataType
import com.netease.buff.discovery.finder.model.FinderItemType
import finderrequest.DiscoveryFinderRequest
import delegates.fragmentValue
import com.netease.buff.databinding.NewsSnippetBinding as NewsItemBinding
import news.ArticleNavigator
import news.ui.list.NewsItemViewHolder
import app.paging.SelectionPolicy
import app.endpoints.OkResult
import navigation.UserArticlesPage
import tracking.PageName
import tracking.EntryTracker
import util.layoutInflater

@Keep
class DiscoveryUserSnippetFragment : ListFragment() {
    override val titleTextResId: Int = Strings.userSnippetTitle
    override val emptyTextResId: Int = Strings.userSnippetEmpty
    override val endedTextResId: Int = Strings.userSnippetEnded
    /**
     * Requires the arguments to hold a UserArticlesPage.Args under "_arg"; a missing or
     * differently typed value makes the !! throw.
     */
    private val userId: String by fragmentValue(this) {
        (requireArguments().getSerializable("_arg") as? UserArticlesPage.Args)!!.userId
    }
    override val hasSearchBar: Boolean = false
    override val inPager: Boolean = true

    /** The loaded rows. */
    @Suppress("UNCHECKED_CAST")
    val items: List<DiscoveryFinderItem>
        get() = adapter.items as List<DiscoveryFinderItem>
    override val allowCountExpose: Boolean = true
    override val monitorGameSwitch: Boolean = false

    /**
     * Created on first access, so requireContext runs only once the fragment is attached.
     */
    private val newsItemInteractObserver by lazy { SnippetInteractObserver(this, requireContext()) }

    override fun onDestroyView() {
        ArticleNavigator.unregister(newsItemInteractObserver)
        CommentStore.unregister(commentReceiver)
        super.onDestroyView()
    }

    override fun onItemExposed(position: Int, exposeTimeMills: Long) {
        // Exposure positions include the header row, if any
        val dataPosition = if (header != null) position - 1 else position
        // Example: with a header, adapter position 3 maps to items[2]; position 0 is the header,
        // gives -1 and is skipped.
        if (dataPosition >= 0 && dataPosition < items.size) {
            val item = items[dataPosition]
            // Rows without news, or of a type other than SNIPPET or ARTICLE, are not tracked.
            val news = item.news ?: return
            if (item.type != FinderItemType.SNIPPET && item.type != FinderItemType.ARTICLE) {
                return
            }
            // Exposure time is sent in seconds as text; for example, 1500 ms becomes "1.5".
            EntryTracker.trackExpose(
                PageName.USER_SHOP_SNIPPET.value,
                (exposeTimeMills / 1000.0f).toString(),
                news.id,
                news.sourceType.value
            )
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        ArticleNavigator.register(newsItemInteractObserver)
        CommentStore.register(commentReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears the search bar container before the base class builds the rest of the view.
        viewSearchBarContainer.removeAllViews()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        (result.data as DiscoveryFinderResponse).content.items.removeAll(InvalidItemFilter)
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        val value = FinderDataType.SNIPPET.value
        // Asks only for snippet-type finder data of this user; force is not sent with the request.
        val request = DiscoveryFinderRequest(startPage, pageSize, userId = userId, type = value)
        return request.execute()
    }

    /**
     * viewType is ignored: every data row uses the same news holder, with the author not clickable (this is the author's own page).
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): SnippetViewHolder {
        return SnippetViewHolder(
            NewsItemViewHolder(
                buffActivity,
                NewsItemBinding.inflate(parent.layoutInflater(), parent, false),
                PageName.USER_SHOP_SNIPPET.value,
                authorClickable = false
            )
        )
    }

    /**
     * Each callback updates commentCount on the first loaded row whose news id matches the target,
     * then redraws that row at its adapter position, which is the index plus one when a header is
     * shown. Events for ids that are not loaded are ignored.
     */
    private val commentReceiver = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            val index = items.indexOfFirst { it.news != null && it.news.id == comment.comment.targetId }
            if (index != -1) {
                items[index].news!!.commentCount += 1
                adapter.notifyItemChanged(index + if (header != null) 1 else 0)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val index = items.indexOfFirst { it.news != null && it.news.id == reply.targetId }
            if (index != -1) {
                items[index].news!!.commentCount += 1
                adapter.notifyItemChanged(index + if (header != null) 1 else 0)
            }
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val index = items.indexOfFirst { it.news != null && it.news.id == targetId }
            if (index != -1) {
                // Sets the count outright rather than adjusting it.
                items[index].news!!.commentCount = count
                adapter.notifyItemChanged(index + if (header != null) 1 else 0)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            val index = items.indexOfFirst { it.news != null && it.news.id == targetId }
            if (index != -1) {
                items[index].news!!.apply {
                    // A deleted comment takes its replies with it: with replyCount 2, the count
                    // falls by 3.
                    commentCount -= 1 + replyCount
                }
                adapter.notifyItemChanged(index + if (header != null) 1 else 0)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            val index = items.indexOfFirst { it.news != null && it.news.id == targetId }
            if (index != -1) {
                items[index].news!!.apply {
                    // Removing a single reply lowers the count by exactly one.
                    commentCount += -1
                }
                adapter.notifyItemChanged(index + if (header != null) 1 else 0)
            }
        }
    }
}
