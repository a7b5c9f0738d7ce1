/*
 * Shows the user's browse history of topic posts as a paged list that can be searched, with the
 * search history kept separately for each game. Typing a search stores the text on the adapter and
 * reloads. performRequest then fetches a page with that text and joins in related info, and
 * parseResponse stamps each post with the same text before the base list takes over. Two listeners
 * keep the rows in sync with post and comment events; they are registered in onPostInitialize and
 * removed in onDestroyView. Rows are grouped by createdTimeText, which drives both the item keys
 * and where dividers appear.
 */
package com.netease.buff.topic.ui.browseHistory

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.R
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.network.response.TopicPostListPage
import com.netease.buff.topic.ui.TopicDetailActivity
import com.netease.buff.topic.ui.TopicPostViewHolder
import app.common.ui.CommentStore
import app.userinfo.config.UserConfig
import com.netease.buff.databinding.NewsSnippetBinding
import listconfig.PagingItemConfig
import listconfig.setItemProvider
import delegates.fragmentScoped
import com.netease.buff.topic.TopicPostEvents as TopicPostStore
import browselog.BrowseLogDeleteRequest
import browsingmodel.BrowsingType
import app.paging.SelectionPolicy
import requests.BrowseHistoryTopicPostsRequest
import app.endpoints.OkResult
import util.layoutInflater
import extensions.show

@Keep
class BrowseHistoryTopicPostListFragment : ListFragment() {

    override val titleTextResId: Int = R.string.browse_history_title
    override val emptyTextResId: Int = R.string.empty_topic_post_list_for_user
    override val endedTextResId: Int = R.string.error_topic_post_list_ended
    override val style: ListStyle = ListStyle.LIST
    override val listDividerMargins: Boolean = false
    override val inPager = true
    override val basePageSize: Int = 20
    override val hasSearchBar: Boolean = true
    override val monitorGameSwitch: Boolean = true
    override val topDividerForFullWidthCard: Boolean = true

    /**
     * The text goes on the adapter before reload so that performRequest and parseResponse both
     * read the new query; the filters argument is ignored.
     */
    private val searchContract = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.searchText = text
            reload()
        }
    }

    override fun initSearchBar() {

        viewSearchBar.bind(
            searchContract,
            null,
            searchHistoryContract = object : SearchView.SearchHistoryContract {
                // History is keyed by the current game, so switching games shows a different list;
                // a missing entry reads as empty.
                override fun getSearchHistory(): List<String> {
                    @Suppress("UNCHECKED_CAST")
                    val list = UserConfig.topicSearchHistory.get(PersistentConfig.currentGame) as List<String>?
                    return list ?: emptyList()
                }

                override fun setSearchHistory(value: List<String>) {
                    UserConfig.topicSearchHistory.set(PersistentConfig.currentGame, value = value)
                }
            }
        )
    }


    private val topicPostReceiver by fragmentScoped(this) {
        // Each handler does nothing once the fragment is finishing.
        object : TopicPostStore.Listener() {
            override fun onPostDeleted(id: String) {
                if (!finishing) {
                    adapter.removeItem(id)

                    // Removing the last row would leave an empty page, so the list reloads and the
                    // server decides whether it is truly empty.
                    if (adapter.isDataEmpty()) {
                        reload()
                    }
                }
            }

            /**
             * A new post has no known position in this list, so the whole list is fetched again.
             */
            override fun onPostAdded(id: String) {
                if (!finishing) {
                    reload()
                }
            }

            override fun onPostUpdated(postItem: BuffTopicPost) {
                if (!finishing) {
                    // posts is adapter.items, so the index found here points at the same slot in
                    // the copy made below.
                    val index = posts.indexOfFirst { it.uniqueId == postItem.uniqueId }
                    if (index == -1) return

                    // Only the matched slot changes in the copy, so the other rows keep their
                    // order.
                    adapter.replaceItems(adapter.items.toMutableList().also { it[index] = postItem }, false) { _, _ -> true }
                }
            }
        }
    }

    private val commentReceiver = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            // Items are matched on uniqueId equal to the comment's target id, and totalCommentCount is
            // adjusted as that target's comment count.
            val index = posts.indexOfFirst { it.uniqueId == comment.comment.targetId }
            if (index == -1) return

            // The count changes in place on the shared item object, and notifyItemChanged redraws
            // only that row.
            posts[index].totalCommentCount += 1
            adapter.notifyItemChanged(index)
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val index = posts.indexOfFirst { it.uniqueId == reply.targetId }
            if (index == -1) return

            posts[index].totalCommentCount += 1
            adapter.notifyItemChanged(index)
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val index = posts.indexOfFirst { it.uniqueId == targetId }
            if (index == -1) return

            // The count is replaced, not adjusted: a post showing 7 becomes exactly the given
            // count.
            posts[index].totalCommentCount = count

            adapter.notifyItemChanged(index)
        }

        override fun onCommentDeleted(
            targetType: String,
            targetId: String,
            id: String,
            replyCount: Long
        ) {
            // For example, a post at 10 that loses a comment with 3 replies drops to 10 - (3 + 1)
            // = 6.
            val index = posts.indexOfFirst { it.uniqueId == targetId }
            if (index == -1) return

            // The deleted comment takes its replies with it
            posts[index].totalCommentCount -= replyCount + 1

            adapter.notifyItemChanged(index)
        }

        override fun onReplyDeleted(
            targetType: String,
            targetId: String,
            commentId: String,
            replyId: String
        ) {
            val index = posts.indexOfFirst { it.uniqueId == targetId }
            if (index == -1) return

            // A reply removes only itself, so the count drops by one.
            posts[index].totalCommentCount += -1

            adapter.notifyItemChanged(index)
        }

    }

    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        // getOrNull returns null out of range, so position 0 looks up index -1 and gets null.
        val item = posts.getOrNull(position)
        val previousItem = posts.getOrNull(position - 1)

        // Dividers only separate posts within the same time group
        return if (item?.createdTimeText == previousItem?.createdTimeText && position != 0) {
            super.allowDividerAtAdapterPosition(position)
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search bar is always visible in this list.
        viewSearchBar.show()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // These registrations pair with the unregistrations in onDestroyView; without them,
        // removed views would keep receiving events.
        TopicPostStore.register(topicPostReceiver)
        CommentStore.register(commentReceiver)

        // The key is createdTimeText, so all rows in one time group share a key.
        viewList.setItemProvider(
            PagingItemConfig<BuffTopicPost>(
                provider = {
                    posts.getOrNull(it)
                },
                itemKeySelector = {
                    it.createdTimeText
                },
                itemKeyComparator = { a, b ->
                    if (a == null) {
                        // A null first key counts as a match with any second key.
                        true
                    } else {
                        a.createdTimeText == b?.createdTimeText
                    }
                }
            )
        )
    }

    /** The loaded rows. */
    @Suppress("UNCHECKED_CAST")
    private val posts: List<BuffTopicPost>
        get() = adapter.items as List<BuffTopicPost>

    override fun onDestroyView() {
        // Listeners are removed before the base teardown, so no event reaches an adapter that is
        // going away.
        TopicPostStore.unregister(topicPostReceiver)
        CommentStore.unregister(commentReceiver)
        super.onDestroyView()
    }

    override fun parseResponse(result: OkResult<*>) = run {
        // The cast relies on performRequest having wrapped successful data in TopicPostListPage.
        for (i in (result.data as TopicPostListPage).posts) {
            i.relatedSearchText = adapter.searchText
        }
        super.parseResponse(result)
    }

    override suspend fun performRequest(
        startPage: Int,
        pageSize: Int,
        force: Boolean
    ): ValidatedResult<*> {
        // The current adapter search text filters the history on the server; on the first load it
        // is whatever the adapter holds.
        return when (val result = BrowseHistoryTopicPostsRequest(
            startPage,
            pageSize,
            searchText = adapter.searchText
        ).seed()) {
            is OkResult -> {
                // bindAll joins the page's posts with the topic, goods, user, sell-order and
                // auction-order info lists from the same response.
                val page = TopicPostListPage(result.data)
                page.response.data.let {
                    BuffTopicPost.bindAll(page.posts, it.topicInfos, it.goodsInfos, it.userInfos, it.sellOrderInfos, it.auctionOrderInfos)
                }
                OkResult(page)
            }
            is MessageResult -> {
                // A failure keeps its message but is retyped to the page type that the base list
                // expects.
                result.convert<TopicPostListPage>()
            }
        }
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): BrowseHistoryItemHolder {

        // Deleting a row first removes it from the list and reloads if the list is now empty, then
        // sends the delete request; a failure only shows a toast, and the row does not come back.
        return BrowseHistoryItemHolder(
            topicPostViewHolder = TopicPostViewHolder(
                launchable = hostActivity,
                binding = NewsSnippetBinding.inflate(parent.layoutInflater(), parent, false),
                launchTopicDetail = { id, topic -> TopicDetailActivity.launch(activity, id, topic, viewLoading) }
            ), onDelete = {
                val id = it.uniqueId
                adapter.removeItem(id)

                if (adapter.isDataEmpty()) {
                    reload()
                }
                BrowseLogDeleteRequest.execute(coroutineScope, BrowsingType.TOPIC, id, PersistentConfig.currentGame, {}, { message -> toastShort(message) })
            }
        )
    }
}
