/*
 * Shows the user's bookmarked news as a paged, searchable list and keeps it in step with bookmark
 * and comment events. Each page comes from performRequest, which reads the current game plus the
 * search text and filters that the search listener has stored on the adapter. Two listeners are
 * registered in onPostInitialize and removed in onDestroyView: one edits or reloads rows when
 * bookmarks change, the other edits each row's comment count. Rows use an article or a snippet
 * holder, chosen by view type, and their "top" menu action runs topBookmark, which moves the item
 * in the adapter and scrolls to the start.
 */
package app.bookmark

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import bookmark.BookmarkListener
import app.bookmarks.BookmarkTargetType
import bookmark.BookmarkManager
import app.common.ui.CommentStore
import com.netease.buff.databinding.ArticleItemBinding
import com.netease.buff.databinding.NewsSnippetBinding
import app.endpoints.OkResult
import app.news2.ArticleItemHolder
import com.netease.buff.news.model.NewsType
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.paging.UniqueIdProvider
import res.StringRes
import app.userCenter.request.BookmarkSingleRemoveRequest
import app.userinfo.config.UserConfig
import extensions.hide
import util.layoutInflater
import extensions.runDelayed
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.news.model.BuffNews
import com.netease.buff.bookmark.network.response.BuffBookmarkedNewsResponse
import com.netease.buff.widget.view.BuffLoadingView
import news.request.BookmarkedNewsRequest
import news.ui.list.NewsItemViewHolder

class BookmarkedNewsFragment : ListFragment() {
    /**
     * Keeps the search bar's history in UserConfig; when nothing is stored, reading it gives an
     * empty list instead of null.
     */
    class SavedFilterStore : SearchView.SearchHistoryContract {
        override fun getSearchHistory(): List<String> {
            return UserConfig.bookmarkedNewsSavedFilters ?: emptyList()
        }

        override fun setSearchHistory(value: List<String>) {
            UserConfig.bookmarkedNewsSavedFilters = value
        }
    }

    companion object {
    }

    override var listDividerMargins: Boolean = false

    override val titleTextResId: Int
        get() = StringRes.bookmarked_news_title

    override val emptyTextResId: Int
        get() = StringRes.bookmarked_news_empty
    override val endedTextResId: Int
        get() = StringRes.bookmarked_news_ended
    override val endedFilteredTextResId: Int
        get() = StringRes.bookmarked_news_ended_filtered

    override val style: ListStyle
        get() = ListStyle.LIST

    override val inPager: Boolean
        get() = true

    override val basePageSize: Int
        get() = 120
    override val monitorGameSwitch: Boolean
        get() = true
    override val hasSearchBar: Boolean
        get() = true

    /**
     * Built on first use, not when the fragment is constructed, because it needs the activity and
     * the search bar view.
     */
    private val priceToggleHelper by lazy {
        SortToggleHelper.create(buffActivity, viewSearchBar, SearchView.SideIcon.SECONDARY)
    }

    private val searchListener = object : SearchListener(this@BookmarkedNewsFragment) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            // Filters and text must be stored on the adapter before reload, because performRequest
            // reads them from there to build the next request.
            this@BookmarkedNewsFragment.adapter.filters = filters
            this@BookmarkedNewsFragment.adapter.searchText = text
            // Keeps the sort toggle icon in step with the filters that were just applied.
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        override fun onSecondaryItemSelected(index: Int) {
            super.onSecondaryItemSelected(index)
            // Runs after the base handling and passes the chosen secondary item to the toggle
            // helper so its icon matches.
            priceToggleHelper.select(index)
        }
    }

    override fun initSearchBar() {
        // The search bar starts with the current game and no preset filter entries, and uses
        // SavedFilterStore for its history.
        viewSearchBar.bind(searchListener, PersistentConfig.currentGame to emptyList(), searchHistoryContract = SavedFilterStore())
    }

    private val newsListener = object : BookmarkListener {
        override fun onBookmarkRemoved(id: String) {
            // Events that arrive while the list is not in the loaded state are ignored; the next
            // load fetches the current data anyway.
            if (viewLoading.state == BuffLoadingView.State.LOADED) {
                adapter.removeItem(id)
                if (adapter.isEmpty) {
                    // Removing the last row forces a fresh fetch, so the empty or ended state
                    // comes from the server and is not left as a blank list.
                    reload(force = true)
                }
            }
        }

        override fun onBookmarkAdded(id: String) {
            if (viewLoading.state == BuffLoadingView.State.LOADED) {
                // A bookmark added elsewhere cannot be placed locally, so if no row has that key
                // the list is reloaded. An id already shown changes nothing.
                val contains = adapter.items.any { adapter.getKey(it) == id }
                if (!contains) {
                    reload(force = true)
                }
            }
        }
    }

    private val commentListener = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            // Every comment callback finds the row whose id matches the target, changes its
            // commentCount and redraws only that row. Targets not in the list are ignored. The
            // casts assume the adapter holds only news items.
            val index = adapter.items.indexOfFirst { (it as BuffNews).id == comment.comment.targetId }
            if (index != -1) {
                (adapter.items[index] as BuffNews).also {
                    it.commentCount = it.commentCount + 1
                }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val index = adapter.items.indexOfFirst { (it as BuffNews).id == reply.targetId }
            if (index != -1) {
                (adapter.items[index] as BuffNews).also {
                    it.commentCount = it.commentCount + 1
                }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val index = adapter.items.indexOfFirst { (it as BuffNews).id == targetId }
            if (index != -1) {
                (adapter.items[index] as BuffNews).also {
                    // This case sets the count outright, not as a change from the old value.
                    it.commentCount = count
                }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            val index = adapter.items.indexOfFirst { (it as BuffNews).id == targetId }
            if (index != -1) {
                (adapter.items[index] as BuffNews).also {
                    // Deleting a comment also removes its replies. For example, a count of 10 with
                    // a deleted comment that had 3 replies becomes 10 - (1 + 3) = 6.
                    it.commentCount = it.commentCount - (1 + replyCount)
                }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            val index = adapter.items.indexOfFirst { (it as BuffNews).id == targetId }
            if (index != -1) {
                (adapter.items[index] as BuffNews).also {
                    it.commentCount = it.commentCount - 1
                }
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering before super.onDestroyView stops callbacks from reaching the adapter once
        // the view is torn down.
        BookmarkManager.get().removeListener(newsListener)
        CommentStore.unregister(commentListener)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Registered after the base setup and paired with the removals in onDestroyView.
        BookmarkManager.get().addListener(newsListener)
        CommentStore.register(commentListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewSearchBar.getFilterView().hide()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BuffBookmarkedNewsResponse> {
        // A successful fetch has its data wrapped in the bookmarked-news response type; a message
        // result is converted into the error form this method returns.
        return when (val r = BookmarkedNewsRequest(PersistentConfig.currentGameId(), startPage, pageSize, adapter.searchText, adapter.filters).fetch()) {
            is OkResult -> OkResult(BuffBookmarkedNewsResponse(r.data))
            is MessageResult -> r.convert()
        }
    }

    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return getAdapterItemViewType(item as BuffNews, position)
    }

    /**
     * Articles map to 1, and snippets and video snippets to 2. These numbers must match the cases
     * in createDataViewHolder. Any other type throws.
     */
    fun getAdapterItemViewType(item: BuffNews, position: Int): Int {
        return when (item.type) {
            NewsType.ARTICLE -> 1
            NewsType.SNIPPET, NewsType.VIDEO_SNIPPET -> 2
            else -> throw IllegalArgumentException("Illegal viewType : ${item.type}")
        }
    }

    /**
     * Runs on the UI coroutine. On success it removes the item by its adapter key and adds it
     * again, then after 500 ms scrolls to position 0 with no offset. The cast requires the list to
     * use a LinearLayoutManager. On failure it only shows a long toast.
     */
    fun topBookmark(data: BuffNews) = launchOnUI {
        BookmarkSingleRemoveRequest(BookmarkTargetType.News, data.id).call(onFailure = {
            toastLong(it.message)
        }, onSuccess = {
            adapter.removeItem(adapter.getKey(data))
            adapter.addItem(data)
            viewList.runDelayed(500) {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        })
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<BuffNews> {
        return when (viewType) {
            // Both holder kinds wrap the inner feed holder and send their "top" menu action to
            // topBookmark.
            1 -> BookmarkedNewsViewHolder(ArticleItemHolder(buffActivity, ArticleItemBinding.inflate(parent.layoutInflater(), parent, false))) {
                topBookmark(it)
            }
            2 -> BookmarkedNewsItemViewHolder(NewsItemViewHolder(buffActivity, NewsSnippetBinding.inflate(parent.layoutInflater(), parent, false))) {
                topBookmark(it)
            }
            else -> throw IllegalArgumentException("Illegal viewType : $viewType")
        }
    }
}
