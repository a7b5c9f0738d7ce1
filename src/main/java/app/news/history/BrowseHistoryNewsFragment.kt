/*
 * Shows the user's browsed news as a paged, searchable list with a long-press delete on each row.
 * performRequest loads pages from the browse log and wraps them in the response type the list
 * expects. parseResponse stamps the current search text on each item, and getAdapterItemViewType
 * picks an article or snippet holder per row. CommentStore events patch commentCount on loaded
 * rows in place between onPostInitialize and onDestroyView. Rows are keyed by date, which also
 * decides where dividers appear.
 */
package app.news.history

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.common.ui.CommentStore
import app.endpoints.OkResult
import app.news2.ArticleItemHolder
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.userinfo.config.UserInfoConfig
import browselog.BrowseLogDeleteRequest
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.ui.activity.browseHistory.BuffBrowsedNewsResponse
import com.netease.buff.news.model.NewsType
import news.request.BrowsedNewsRequest
import news.ui.list.NewsItemViewHolder
import browsingmodel.BrowsingType as SupportType
import res.StringRes
import com.netease.buff.databinding.ArticleItemBinding
import com.netease.buff.databinding.NewsSnippetBinding
import util.ViewUtils
import listconfig.PagingItemConfig as ItemProviderConfig
import listconfig.setItemProvider

class BrowseHistoryNewsFragment : ListFragment() {

    /**
     * Fixed list settings: rows load 20 per page inside a pager, with a search bar and a reload on
     * game switch.
     */
    override val titleTextResId: Int
        get() = StringRes.titleText
    override val emptyTextResId: Int
        get() = StringRes.emptyText
    override val endedTextResId: Int
        get() = StringRes.endedText
    override val style: ListFragment.ListStyle
        get() = ListFragment.ListStyle.LIST
    override val inPager: Boolean
        get() = true
    override val basePageSize: Int
        get() = 20
    override val hasSearchBar: Boolean
        get() = true
    override val monitorGameSwitch: Boolean
        get() = true
    override val listDividerMargins: Boolean
        get() = false
    override val topDividerForFullWidthCard: Boolean
        get() = true

    /**
     * Search Listener 监听搜索操作
     */
    private val searchListener: SearchListener = object : SearchListener(this) {
        // Only the text is used and the filters are ignored. The text is kept on the adapter,
        // where performRequest and parseResponse read it, and then reload fetches the list again
        // with it.
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.searchText = text
            reload()
        }
    }

    /**
     * Keeps search history per game by reading and writing the list stored under
     * PersistentConfig.currentGame(). It returns an empty list when that game has none.
     */
    class SearchHistoryStorage : SearchView.SearchHistoryContract {
        override fun getSearchHistory(): List<String> {
            return UserInfoConfig.newsSearchHistory().get(PersistentConfig.currentGame()) ?: emptyList()
        }

        override fun setSearchHistory(value: List<String>) {
            UserInfoConfig.newsSearchHistory().put(PersistentConfig.currentGame(), value = value)
        }

    }

    /**
     * Keeps comment counts on loaded rows in step with CommentStore events. Each callback finds
     * the first loaded row whose id equals the event's target id, changes its commentCount and
     * refreshes only that position. Events for rows that are not loaded are dropped.
     */
    private val commentListener = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            val position = this@BrowseHistoryNewsFragment.newsItems.indexOfFirst { it.id == comment.comment.targetId }
            if (position != -1) {
                this@BrowseHistoryNewsFragment.newsItems[position].let {
                    it.commentCount = it.commentCount + 1
                }
                this@BrowseHistoryNewsFragment.adapter.refreshItem(position)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val position = this@BrowseHistoryNewsFragment.newsItems.indexOfFirst { it.id == reply.targetId }
            if (position != -1) {
                this@BrowseHistoryNewsFragment.newsItems[position].let {
                    it.commentCount = it.commentCount + 1
                }
                this@BrowseHistoryNewsFragment.adapter.refreshItem(position)
            }
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val position = this@BrowseHistoryNewsFragment.newsItems.indexOfFirst { it.id == targetId }
            if (position != -1) {
                this@BrowseHistoryNewsFragment.newsItems[position].commentCount = count
                this@BrowseHistoryNewsFragment.adapter.refreshItem(position)
            }
        }

        // A deleted comment takes its replies with it, so the count drops by replyCount + 1. For
        // example, a row at 10 whose deleted comment had 3 replies goes to 6.
        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            val position = this@BrowseHistoryNewsFragment.newsItems.indexOfFirst { it.id == targetId }
            if (position != -1) {
                this@BrowseHistoryNewsFragment.newsItems[position].let {
                    it.commentCount = it.commentCount - (replyCount + 1)
                }
                this@BrowseHistoryNewsFragment.adapter.refreshItem(position)
            }
        }

        // A single reply is removed, so the count drops by exactly one.
        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            val position = this@BrowseHistoryNewsFragment.newsItems.indexOfFirst { it.id == targetId }
            if (position != -1) {
                this@BrowseHistoryNewsFragment.newsItems[position].let {
                    it.commentCount = it.commentCount + -1
                }
                this@BrowseHistoryNewsFragment.adapter.refreshItem(position)
            }
        }
    }

    /**
     * Dividers appear only between consecutive rows with the same date. With dates A, A, B,
     * position 0 gets none, position 1 defers to the base rule, and position 2 gets none because
     * its date differs from the row above.
     */
    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        val currentDate = newsItems.getOrNull(position)
        val previousDate = newsItems.getOrNull(position - 1)

        return if (currentDate?.date == previousDate?.date) {
            if (position != 0) {
                super.allowDividerAtAdapterPosition(position)
            } else false
        } else false
    }

    override fun initSearchBar() {
        viewSearchBar.bind(
            searchListener,
            null,
            searchHistoryContract = SearchHistoryStorage()
        )
    }

    /**
     * 删除浏览记录
     */
    @Suppress("RemoveExplicitTypeArguments")
    private fun deleteNews(data: BuffNews) {
        val newsId = data.id

        // The row is removed locally before the server call, so the list updates at once. The
        // request's success does nothing, and a failure only shows the error as a toast.
        adapter.removeItem(adapter.getKey(data))

        //如果清空了所有浏览记录，就显示empty view
        if (adapter.isEmpty)
            reload()

        // The deletion is logged as an ARTICLE entry for the current game, whichever holder
        // triggered it.
        BrowseLogDeleteRequest.execute(this.coroutineScope, SupportType.ARTICLE, newsId, PersistentConfig.currentGame(), { },{ toastShort(it) } )
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Paired with unregister in onDestroyView, so CommentStore stops touching this adapter
        // once the view is gone.
        CommentStore.register(commentListener)
        viewList.run {
            // The provider maps an adapter position to its loaded item, or to null when the
            // position is out of range. The key selector and comparator let the list group rows by
            // date.
            setItemProvider(
                ItemProviderConfig(
                    provider = { this@BrowseHistoryNewsFragment.newsItems.getOrNull(it) },
                    itemKeySelector = NewsKeySelector,
                    itemKeyComparator = NewsKeyComparator
                )
            )
        }
    }

    /**
     * View create
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search bar is hidden once the view exists, although initSearchBar still binds it.
        ViewUtils.hide(viewSearchBar)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        (result.data as BuffBrowsedNewsResponse).newsList.forEach {
            // Copies the active search text onto every item of the page so the row holders can
            // show it. The cast holds because performRequest wraps each OkResult in
            // BuffBrowsedNewsResponse.
            it.searchText = this.adapter.searchText
        }
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        //请求时，由于已有的格式是 BuffNews，所以要封装一下。
        val response = BrowsedNewsRequest(
            startPage,
            pageSize,
            adapter.searchText
        ).seed()

        // An OK result is rewrapped in the list's response type, and an error message is converted
        // to that same type, so callers get one result type either way.
        return when (response) {
            is OkResult -> OkResult(BuffBrowsedNewsResponse(response.data))
            is MessageResult<*> -> response.convert<BuffBrowsedNewsResponse>()
        }
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): PagingViewHolder<BuffNews> {
        // viewType comes from getAdapterItemViewType, and an unknown value throws. Both holders
        // get deleteNews as their delete callback.
        return when (viewType) {
            VIEW_TYPE_NEWS -> {
                NewsCardViewHolder(
                    ArticleItemHolder(buffActivity, ArticleItemBinding.inflate(ViewUtils.layoutInflater(parent), parent, false))
                ) { deleteNews(it) }
            }
            VIEW_TYPE_VIDEO_SNIPPET -> {
                NewsSnippetViewHolder(
                    NewsItemViewHolder(buffActivity,NewsSnippetBinding.inflate(ViewUtils.layoutInflater(parent), parent, false))
                 ) { deleteNews(it) }
            }
            else -> throw IllegalArgumentException("Illegal viewType : $viewType")
        }
    }

    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        item as BuffNews
        // ARTICLE uses the card holder, while SNIPPET and VIDEO_SNIPPET share the snippet holder.
        // Any other type throws, so a new NewsType needs a case both here and in
        // createDataViewHolder.
        return when(item.type) {
            NewsType.ARTICLE -> VIEW_TYPE_NEWS
            NewsType.SNIPPET -> VIEW_TYPE_VIDEO_SNIPPET
            NewsType.VIDEO_SNIPPET -> VIEW_TYPE_VIDEO_SNIPPET
            else -> throw IllegalArgumentException("Illegal viewType : ${item.type}")
        }
    }

    override fun onDestroyView() {
        CommentStore.unregister(commentListener)
        super.onDestroyView()
    }
    /** The loaded rows. */
    @Suppress("UNCHECKED_CAST")
    private val newsItems: List<BuffNews>
        get() = adapter.items as List<BuffNews>

    /**
     * Uses the row's date as its list key.
     */
    object NewsKeySelector : (BuffNews) -> String {
        override fun invoke(news: BuffNews): String = news.date
    }

    object NewsKeyComparator : (BuffNews?, BuffNews?) -> Boolean {
        /**
         * Treats two rows as matching when the first is null or both share a date.
         */
        override fun invoke(first: BuffNews?, second: BuffNews?) = first == null || first.date == second?.date
    }

    companion object {
        private const val VIEW_TYPE_NEWS = 1
        private const val VIEW_TYPE_VIDEO_SNIPPET = 2
    }
}
