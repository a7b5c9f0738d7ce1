/*
 * Shows one user's articles as a paged list. performRequest fetches pages for the userId taken
 * from the fragment arguments, parseResponse drops rows that are not article entries, and
 * ArticleItemHolder draws each row. An ArticleNavigator observer and a CommentStore listener are
 * registered in onPostInitialize and removed in onDestroyView. The listener edits the comment
 * count of the matching row in items and redraws it, while exposure and click tracking map adapter
 * positions to indices in items.
 */
package com.netease.buff.discovery.finder.ui.activity

import news.ArticleNavigator
import util.inflaterOf
import delegates.fragmentProperty
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import app.common.ui.CommentStore
import app.endpoints.OkResult
import app.news2.ArticleItemHolder
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.discovery.finder.model.DiscoveryFinderItem
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderResponse
import com.netease.buff.discovery.finder.model.FinderItemType
import navigation.UserArticlesPage
import requests.UserArticlesRequest
import res.Strings
import tracking.EntryTracker
import tracking.PageName
import com.netease.buff.databinding.ArticleItemBinding

@Keep
class DiscoveryUserArticlesFragment : ListFragment() {
    override val titleTextResId: Int = Strings.userArticlesTitle
    override val emptyTextResId: Int = Strings.userArticlesEmpty
    override val endedTextResId: Int = Strings.userArticlesEnded

    /**
     * Read lazily from the arguments under "_arg"; the !! throws if that entry is absent or is not
     * a UserArticlesPage.Args.
     */
    private val userId by fragmentProperty {
        (requireArguments().getSerializable("_arg") as? UserArticlesPage.Args)!!.userId
    }

    inner class ArticleViewHolder(private val articleHolder: ArticleItemHolder) :
        PagingViewHolder<DiscoveryFinderItem>(articleHolder.binding.root) {
        /**
         * Last bound row, or null before the first bind; only this holder can set it.
         */
        var item: DiscoveryFinderItem? = null
            private set

        override fun bind(dataPosition: Int, item: DiscoveryFinderItem) {
            this.item = item
            // Rows without news are recorded in item but are not passed to the article holder.
            item.news?.let { articleHolder.bind(dataPosition, it) }
        }
    }

    override val inPager: Boolean = true

    /** The loaded rows. */
    @Suppress("UNCHECKED_CAST")
    val items: List<DiscoveryFinderItem>
        get() = adapter.items as List<DiscoveryFinderItem>

    /**
     * Removes the observer and the listener registered in onPostInitialize before the base class
     * tears the view down.
     */
    override fun onDestroyView() {
        ArticleNavigator.unregister(newsItemInteractObserver)
        CommentStore.unregister(commentReceiver)
        super.onDestroyView()
    }

    override val allowCountExpose: Boolean = true


    override val monitorGameSwitch: Boolean = false

    /**
     * Created on first access, which is the register call in onPostInitialize; requireContext
     * throws if the fragment is not attached at that moment.
     */
    private val newsItemInteractObserver by lazy {
        NewsItemObserver(this, requireContext())
    }

    override fun onItemExposed(position: Int, exposeTimeMills: Long) {
        // When there is a header it takes adapter position 0, so position 3 maps to items[2].
        // Positions that land outside items are ignored.
        val realPosition = header?.let {
            position - 1
        } ?: position
        if (realPosition < 0 || realPosition >= items.size) {
            return
        }
        val item = items[realPosition]
        if (item.news == null) {
            return
        }
        if (item.type == FinderItemType.SNIPPET || item.type == FinderItemType.ARTICLE) {
            // Duration is sent as seconds in text form, so 1500 ms becomes "1.5".
            EntryTracker.trackExpose(
                pageName = PageName.USER_SHOP_ARTICLES.value,
                duration = (exposeTimeMills / 1000.0f).toString(),
                newsID = item.news!!.id,
                newsType = item.news!!.type.value
            )
        }
    }


    override fun onPostInitialize() {
        super.onPostInitialize()
        ArticleNavigator.register(newsItemInteractObserver)
        CommentStore.register(commentReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Empties the search bar container before the base setup runs; hasSearchBar is also false
        // for this screen.
        viewSearchBarContainer.removeAllViews()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val response = result.data as DiscoveryFinderResponse
        // The response list is filtered in place, so super.parseResponse only sees the rows that
        // remain.
        response.data.items.removeAll {
            // 只保留带有 article 数据的文章条目
            it.type != FinderItemType.ARTICLE || it.article == null
        }
        return super.parseResponse(result)
    }

    override val hasSearchBar: Boolean = false


    /**
     * force is not passed on; each call asks for one page of pageSize rows starting at startPage
     * for this userId.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        UserArticlesRequest(startPage = startPage, pageSize = pageSize, userId = userId).fetch()

    /**
     * Each callback finds the first loaded row whose news id equals the event's target id, changes
     * its comment count and notifies the adapter at that data index. Events for targets not in
     * items are ignored.
     */
    private val commentReceiver = object : CommentStore.Listener {
        override fun onReplyAdded(reply: ReplyDisplay) {
            val index =
                items.indexOfFirst { item -> item.news?.id == reply.targetId }
            if (index != -1) {
                with(items[index].news) {
                    this!!.commentCount = commentCount + 1
                }
                adapter.notifyDataItemChanged(index)
            }
        }

        override fun onCommentAdded(comment: CommentDisplay) {
            val index =
                items.indexOfFirst { item -> item.news?.id == comment.comment.targetId }
            if (index != -1) {
                with(items[index].news) {
                    this!!.commentCount = commentCount + 1
                }
                adapter.notifyDataItemChanged(index)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            val index =
                items.indexOfFirst { item -> item.news?.id == targetId }
            if (index != -1) {
                with(items[index].news) {
                    // Deleting a comment also removes its replies, so a count of 10 minus a
                    // comment with 2 replies gives 7.
                    this!!.commentCount = commentCount - (replyCount + 1)
                }
                adapter.notifyDataItemChanged(index)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            val index =
                items.indexOfFirst { item -> item.news?.id == targetId }
            if (index != -1) {
                with(items[index].news) {
                    this!!.commentCount = commentCount + -1
                }
                adapter.notifyDataItemChanged(index)
            }
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val index =
                items.indexOfFirst { item -> item.news?.id == targetId }
            if (index != -1) {
                with(items[index].news) {
                    // Replaces the count with the given total instead of adjusting it.
                    this!!.commentCount = count
                }
                adapter.notifyDataItemChanged(index)
            }
        }
    }

    companion object {
        const val ARTICLE_TYPE = 0
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): ArticleViewHolder {
        // Every row uses the same article layout whatever the viewType. It is inflated without
        // attaching to parent and tagged with the user-articles page name, which NewsItemObserver
        // filters on.
        return ArticleViewHolder(
            ArticleItemHolder(
                buffActivity, ArticleItemBinding.inflate(inflaterOf(parent), parent, false), false,
                parentPageName = PageName.USER_SHOP_ARTICLES.value
            )
        )
    }
}
