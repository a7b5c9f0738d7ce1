/*
 * Lists topic posts page by page, fetched with the sort order chosen in a toolbar placed in the
 * search bar slot. Each fetched page has its posts bound to the topic, goods, user, sell-order and
 * auction-order info returned with it before the list shows them. While the view exists, listeners
 * keep the list in step with post events: reload on a new post, replace on update, and remove on
 * delete or removal. Comment events adjust each matching post's comment count in place. Listeners
 * are registered in onPostInitialize and unregistered in onDestroyView. The row menu depends on
 * the sort order and on whether the user is a topic admin.
 */
package com.netease.buff.topic.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.network.response.TopicPostListPage
import com.netease.buff.topic.view.UserTopicPostToolbar
import app.common.ui.CommentStore
import util.ViewUtils.lazyView
import app.endpoints.OkResult
import app.paging.SelectionPolicy
import app.popup.menu.PopupMenu
import com.netease.buff.databinding.NewsSnippetBinding
import com.netease.buff.topic.TopicPostEvents
import topic.request.TopicPostListRequest
import res.AuditTypeRes
import app.userinfo.config.UserInfoConfigStore
import extensions.exhaustive
import extensions.inflater

@Keep
class UserTopicPostFragment : ListFragment() {

    companion object {
        @JvmField
        val NONE: Int = 0
    }

    override val titleTextResId = AuditTypeRes.userTopicPostTitle

    override val emptyTextResId = AuditTypeRes.userTopicPostEmpty

    override val endedTextResId = AuditTypeRes.userTopicPostEnded

    override val monitorGameSwitch = true

    override val hasSearchBar = true

    override val inPager = true

    /**
     * Read by performRequest for every page and by the row menu, so both follow the order
     * currently shown in the toolbar.
     */
    private val filterBar by lazyView { UserTopicPostToolbar(requireContext()) }

    override fun initSearchBar() {
        super.initSearchBar()
        // Adds the toolbar only to an empty container, so repeated calls don't stack copies.
        // onViewCreated clears the container first, so each new view gets the toolbar again.
        if (viewSearchBarContainer.childCount == 0) {
            viewSearchBarContainer.addView(filterBar, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.END))
        }

        // A new sort order changes which posts the server returns, so the whole list is reloaded.
        filterBar.setSortOrderClickListener {
            reload()
        }
    }

    private val publishReceiver by lazyView {
        object : TopicPostEvents.Listener() {
            override fun onPostAdded(id: String) {
                // Events that arrive while the fragment is finishing are ignored.
                if (!finishing) {
                    reload()
                }
            }
        }
    }

    private val topicPostReceiver by lazyView {
        object : TopicPostEvents.Listener() {
            override fun onPostDeleted(id: String) {
                if (!finishing) {
                    adapter.removeItem(id)
                    // After the last row is removed, a reload refetches rather than leaving the
                    // list with no data.
                    if (adapter.isDataEmpty()) {
                        reload()
                    }
                }
            }

            override fun onPostUpdated(postItem: BuffTopicPost) {
                if (!finishing) {
                    // Posts are matched by uniqueId, so an update for a post that isn't shown is
                    // dropped. Each item is cast to BuffTopicPost.
                    val index = adapter.items.indexOfFirst { (it as BuffTopicPost).uniqueId == postItem.uniqueId }
                    if (index == -1) {
                        return
                    }
                    // A copy with the updated post at the same index is handed to the adapter
                    // instead of editing adapter.items directly.
                    adapter.replaceItems(adapter.items.toMutableList().also { it[index] = postItem }, false) { _, _ -> true }
                }
            }

            override fun onPostRemoved(id: String) {
                if (!finishing) {
                    adapter.removeItem(id)
                    if (adapter.isDataEmpty()) {
                        reload()
                    }
                }
            }
        }
    }

    /**
     * Unlike the post listeners, these run without the finishing check. They match posts by id
     * rather than uniqueId and change the stored post's count before redrawing only that row.
     */
    private val commentReceiver = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            val index = adapter.items.indexOfFirst { (it as BuffTopicPost).id == comment.comment.targetId }
            if (index != -1) {
                (adapter.items[index] as BuffTopicPost).apply { totalCommentCount = totalCommentCount + 1 }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val index = adapter.items.indexOfFirst { (it as BuffTopicPost).id == reply.targetId }
            if (index != -1) {
                (adapter.items[index] as BuffTopicPost).apply { totalCommentCount = totalCommentCount + 1 }
                adapter.notifyItemChanged(index)
            }
        }

        // The reported count replaces the stored one as-is.
        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val index = adapter.items.indexOfFirst { (it as BuffTopicPost).id == targetId }
            if (index != -1) {
                (adapter.items[index] as BuffTopicPost).apply { totalCommentCount = count }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            val index = adapter.items.indexOfFirst { (it as BuffTopicPost).id == targetId }
            if (index != -1) {
                (adapter.items[index] as BuffTopicPost).apply { totalCommentCount = totalCommentCount - (replyCount + 1) }
                adapter.notifyItemChanged(index)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            val index = adapter.items.indexOfFirst { (it as BuffTopicPost).id == targetId }
            if (index != -1) {
                (adapter.items[index] as BuffTopicPost).apply { totalCommentCount = totalCommentCount - 1 }
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Mirrors the three registrations made in onPostInitialize.
     */
    override fun onDestroyView() {
        TopicPostEvents.unregister(publishReceiver)
        TopicPostEvents.unregister(topicPostReceiver)
        CommentStore.unregister(commentReceiver)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        TopicPostEvents.register(publishReceiver)
        TopicPostEvents.register(topicPostReceiver)
        CommentStore.register(commentReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clearing before the base setup lets the childCount check in initSearchBar see an empty
        // container.
        viewSearchBarContainer.removeAllViews()
        super.onViewCreated(view, savedInstanceState)
    }


    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // The request carries the toolbar's sort order value, so each page follows the order
        // currently selected.
        val request = TopicPostListRequest(startPage, pageSize, filterBar.currentSortOrder.value)
        return when (val response = request.execute()) {
            is OkResult -> {
                // Posts are linked to their related info before the page is returned, so rows can
                // render from the bound data.
                val newsPage = TopicPostListPage(response.data)
                newsPage.response.data.let {
                    BuffTopicPost.bindAll(newsPage.posts, it.topicInfos, it.goodsInfos, it.userInfos, it.sellOrderInfos, it.auctionOrderInfos)
                }
                OkResult(newsPage)
            }
            is MessageResult -> response.convert<TopicPostListPage>()
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): TopicPostViewHolder {
        val localActivity = hostActivity
        val binding = NewsSnippetBinding.inflate(parent.inflater(), parent, false)
        return TopicPostViewHolder(localActivity, binding,
            allowShowMore = true,
            getMoreList = {
                        newsItem ->
                val result = mutableListOf<PopupMenu.PostActionType>()
                when (filterBar.currentSortOrder) {
                    // Passed posts: admins get audit, delete and a recommend toggle offering the
                    // opposite of recommendDisplay. Other users get report and delete.
                    UserTopicPostToolbar.SortOrder.PASSED -> {
                        if (UserInfoConfigStore.isTopicAdmin) {
                            result += PopupMenu.PostActionType.AUDIT
                            result += PopupMenu.PostActionType.DELETE
                            if (newsItem.recommendDisplay) {
                                result.add(PopupMenu.PostActionType.UNRECOMMEND)
                            } else {
                                result.add(PopupMenu.PostActionType.RECOMMEND)
                            }
                        } else {
                            result += PopupMenu.PostActionType.REPORT
                            result.add(PopupMenu.PostActionType.DELETE)
                        }
                    }

                    // Rejected posts can only be edited or deleted.
                    UserTopicPostToolbar.SortOrder.REJECTED -> {
                        result += PopupMenu.PostActionType.EDIT
                        result.add(PopupMenu.PostActionType.DELETE)
                    }
                }.exhaustive
                result
            },
            allowShowTopic = true,
            launchTopicDetail = { id, t ->
                TopicDetailActivity.start(hostActivity, id, t, viewLoading)
            })
    }
}
