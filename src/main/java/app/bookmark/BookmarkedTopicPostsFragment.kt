/*
 * Loads the user's bookmarked topic posts page by page and shows each in a TopicPostViewHolder
 * whose tap opens the post's detail screen. Before a fetched page reaches the list, its posts are
 * bound to the topic, goods, user, sell-order and auction infos sent alongside them. A listener
 * added to the BookmarkManager in onPostInitialize and removed in onDestroyView drops a post from
 * the adapter as soon as its bookmark is removed.
 */
package app.bookmark

import android.view.ViewGroup
import app.endpoints.OkResult
import app.paging.SelectionPolicy
import bookmark.BookmarkListener
import bookmark.BookmarkManager
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.databinding.NewsSnippetBinding
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.network.response.TopicPostListPage
import com.netease.buff.topic.ui.TopicDetailActivity
import com.netease.buff.topic.ui.TopicPostViewHolder
import topic.request.BookmarkedTopicPostsRequest
import util.layoutInflater

/** The bookmarks page's posts tab: the topic posts the user bookmarked; a post unbookmarked elsewhere leaves it. */
class BookmarkedTopicPostsFragment : ListFragment() {

    override val titleTextResId: Int = R.string.bookmarks_tab_topic_posts

    override val emptyTextResId: Int = R.string.bookmarks_topic_posts_empty

    override val endedTextResId: Int = R.string.ended_text

    override val inPager = true

    private val bookmarkListener = object : BookmarkListener {
        override fun onBookmarkRemoved(id: String) {
            adapter.removeItem(id)
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        BookmarkManager.get().addListener(bookmarkListener)
    }

    override fun onDestroyView() {
        // Pairs with the addListener in onPostInitialize; without it the manager would keep
        // calling into this fragment's adapter after its view is gone.
        BookmarkManager.get().removeListener(bookmarkListener)
        super.onDestroyView()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> =
        when (val result = BookmarkedTopicPostsRequest(startPage, pageSize).execute()) {
            is OkResult -> {
                val page = TopicPostListPage(result.data)
                // Binding happens here, once per page, so view holders receive posts that already
                // carry their related infos; a MessageResult skips this and is only converted to
                // the page type.
                page.response.data.let {
                    BuffTopicPost.bindAll(page.posts, it.topicInfos, it.goodsInfos, it.userInfos, it.sellOrderInfos, it.auctionOrderInfos)
                }
                OkResult(page)
            }
            is MessageResult -> result.convert<TopicPostListPage>()
        }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): TopicPostViewHolder =
        TopicPostViewHolder(hostActivity, NewsSnippetBinding.inflate(parent.layoutInflater(), parent, false),
            launchTopicDetail = { id, topic -> TopicDetailActivity.launch(activity, id, topic, viewLoading) })
}
