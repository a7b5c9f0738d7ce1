/*
 * Shows a paged list of articles for one column theme, with a header row holding the theme's cover
 * and title. Each page is fetched with ColumnThemeDetailRequest and wrapped in
 * BuffColumnThemeDetailResponse. parseResponse keeps the response's page so the header holder can
 * read it. The header view stays hidden until a load succeeds and is hidden again when the list is
 * empty. The expose tracker and comment listener are registered in onPostInitialize and
 * unregistered in onDestroyView; the listener keeps each article's commentCount in step with
 * comment events, shifting data indices by one for the header.
 */
package com.netease.buff.news.ui.activity.column

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.news2.ArticleItemHolder
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.network.response.BuffColumnThemeDetailResponse
import com.netease.buff.news.network.response.ColumnThemeDetailResponse
import app.common.ui.CommentStore
import com.netease.buff.databinding.ArticleItemBinding
import com.netease.buff.databinding.ColumnThemeHeaderBinding
import news.ArticleNavigator
import app.paging.PagingLifecycle
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import news.request.ColumnThemeDetailRequest
import com.netease.buff.R
import app.endpoints.OkResult
import tracking.EntryTracker
import tracking.PageName
import extensions.hide
import extensions.inflater
import extensions.loadImage
import extensions.show

class ColumnThemeDetailFragment : ListFragment() {

    companion object {
        private const val KEY_GAME = "g"
        private const val KEY_ID = "i"

        /**
         * Game and theme id travel in the arguments bundle. The lazy getters below read them with
         * !!, so a fragment built any other way throws on first use.
         */
        fun newInstance(game: String, id: String): ColumnThemeDetailFragment {
            return ColumnThemeDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_GAME, game)
                    putString(KEY_ID, id)
                }
            }
        }
    }

    private val game: String by lazy { arguments?.getString(KEY_GAME)!! }
    private val themeId: String by lazy { arguments?.getString(KEY_ID)!! }

    override val titleTextResId: Int = R.string.title_ColumnThemeDetail
    override val emptyTextResId: Int = R.string.empty_ColumnThemeDetail
    override val endedTextResId: Int = R.string.ended_ColumnThemeDetail

    override val hasToolbar: Boolean get() = true
    override val style: ListStyle get() = ListStyle.LIST
    override val listDividerMargins: Boolean get() = false
    override val topDividerForFullWidthCard: Boolean get() = false
    override val allowCountExpose: Boolean get() = true

    /**
     * Built on first access with requireContext(), so it must first be touched while attached;
     * onPostInitialize does this.
     */
    val exposeTracker: ArticleExposeTracker by lazy { ArticleExposeTracker(this, requireContext()) }

    /**
     * Set from each successful response in parseResponse, so it holds the most recently parsed
     * page. It stays null until the first response arrives.
     */
    private var page: ColumnThemeDetailResponse.Page? = null

    /** The loaded articles; every item of this list is one. */
    @Suppress("UNCHECKED_CAST")
    internal val newsItems: List<BuffNews>
        get() = adapter.items as List<BuffNews>

    /**
     * One view instance is shared: createHeaderViewHolder binds this same view rather than
     * inflating a new one, so show and hide calls on it affect the visible header.
     */
    override val header: View by lazy {
        ColumnThemeHeaderBinding.inflate(layoutInflater).root.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            hide()
        }
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return HeaderViewHolder(ColumnThemeHeaderBinding.bind(header))
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ArticleViewHolder {
        // Uses the same page-name string that onItemExposed and ArticleExposeTracker check
        // against.
        val holder = ArticleItemHolder(activity, ArticleItemBinding.inflate(parent.inflater, parent, false), true, PageName.DISCOVERY_COLUMN_TOPIC_ARTICLES.value)
        return ArticleViewHolder(holder)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        ArticleNavigator.register(exposeTracker)
        CommentStore.register(commentListener)
    }

    override fun onItemExposed(position: Int, exposeTimeMills: Long) {
        // Adapter position 0 is the header row
        val index = position - 1
        if (index !in newsItems.indices) {
            return
        }
        val item = newsItems[index]
        // Milliseconds become seconds as a float string; 1500 ms is sent as "1.5".
        EntryTracker.trackExpose(PageName.DISCOVERY_COLUMN_TOPIC_ARTICLES.value, (exposeTimeMills / 1000f).toString(), item.id, item.type.value)
    }

    override fun onDestroyView() {
        ArticleNavigator.unregister(exposeTracker)
        CommentStore.unregister(commentListener)
        super.onDestroyView()
    }

    override fun onLoaded() {
        super.onLoaded()
        header.show()
    }

    override fun onEmpty() {
        super.onEmpty()
        header.hide()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // A success is rewrapped as a BuffColumnThemeDetailResponse, so parseResponse can cast it.
        // A MessageResult is converted to carry that same response type.
        return when (val result = ColumnThemeDetailRequest(themeId, game, startPage, pageSize).seed()) {
            is OkResult -> {
                OkResult(BuffColumnThemeDetailResponse(result.data))
            }
            is MessageResult -> {
                result.convert<BuffColumnThemeDetailResponse>()
            }
        }
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The cast relies on performRequest having produced this result. The page is stored before
        // super parses the items.
        page = (result.data as BuffColumnThemeDetailResponse).response.page
        return super.parseResponse(result)
    }

    /**
     * Delegates all drawing to ArticleItemHolder and remembers the last bound article in item.
     */
    class ArticleViewHolder(val articleViewHolder: ArticleItemHolder) : PagingViewHolder<BuffNews>(articleViewHolder.binding.root) {

        var item: BuffNews? = null

        override fun bind(dataPosition: Int, item: BuffNews) {
            this.item = item
            articleViewHolder.bind(dataPosition, item)
        }
    }

    inner class HeaderViewHolder(val binding: ColumnThemeHeaderBinding) : RecyclerView.ViewHolder(binding.root), PagingLifecycle {

        init {
            binding.container.clipToOutline = true
        }

        override fun onReload2() {
            // page may still be null here, in which case null cover and title values are passed
            // on.
            binding.detailCover.loadImage(page?.theme?.cover)
            binding.title.text = page?.theme?.title
        }
    }

    private val commentListener = object : CommentStore.Listener {

        // Linear scan that returns the first article whose id matches the reply's target, or -1.
        // The return inside forEachIndexed exits findItemIndex itself.
        private fun ReplyDisplay.findItemIndex(): Int {
            newsItems.forEachIndexed { index, buffNews ->
                if (buffNews.id == this.targetId) {
                    return index
                }
            }
            return -1
        }

        private fun CommentDisplay.findItemIndex(): Int {
            newsItems.forEachIndexed { index, buffNews ->
                if (buffNews.id == this.comment.targetId) {
                    return index
                }
            }
            return -1
        }

        // Data index is shifted by one because of the header row
        private fun notifyItemChanged(index: Int) {
            adapter.notifyItemChanged(index + 1)
        }


        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            // Only the first article with a matching id is updated. The store's count replaces the
            // local one rather than adjusting it.
            val index = newsItems.indexOfFirst { it.id == targetId }
            if (index != -1) {
                newsItems[index].commentCount = count
                notifyItemChanged(index)
            }
        }

        override fun onCommentAdded(comment: CommentDisplay) {
            val index = comment.findItemIndex()
            if (index != -1) {
                newsItems[index].let { it.commentCount += 1 }
                notifyItemChanged(index)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val index = reply.findItemIndex()
            if (index != -1) {
                newsItems[index].let { it.commentCount += 1 }
                notifyItemChanged(index)
            }
        }


        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            val index = newsItems.indexOfFirst { it.id == targetId }
            if (index != -1) {
                // A deleted comment takes its replies with it. For example, a count of 10 with
                // replyCount 3 becomes 6.
                newsItems[index].let { it.commentCount -= (1 + replyCount) }
                notifyItemChanged(index)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            val index = newsItems.indexOfFirst { it.id == targetId }
            if (index != -1) {
                // Removing a single reply lowers the count by exactly one, while onReplyAdded
                // raises it by one.
                newsItems[index].let { it.commentCount += -1 }
                notifyItemChanged(index)
            }
        }
    }
}
