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
import decorations.GroupHeaderDecoration
import delegates.fragmentScoped
import com.netease.buff.topic.TopicPostEvents as TopicPostStore
import history.BrowseHistoryRemover
import historymodel.BrowseHistoryType
import app.paging.SelectionPolicy
import paging.replaceItems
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
    /**
     * Each request asks for up to 20 posts per page.
     */
    override val basePageSize: Int = 20
    override val hasSearchBar: Boolean = true
    override val monitorGameSwitch: Boolean = true
    override val topDividerForFullWidthCard: Boolean = true

    private val searchContract = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            // The search text is kept on the adapter so that later page requests and parseResponse
            // read the same query; reload restarts the list from the first page with it.
            adapter.endText = text
            reload()
        }
    }

    override fun initSearchBar() {

        viewSearchBar.setup(
            listener = searchContract,
            bottomSheetFactory = null,
            historyStore = object : SearchView.HistoryStore {
                override fun load(): List<String> {
                    // Search history is stored per game, keyed by the current game; a missing
                    // entry gives an empty history.
                    @Suppress("UNCHECKED_CAST")
                    val list = UserConfig.topicSearchHistory.get(PersistentConfig.currentGame) as List<String>?
                    return list ?: emptyList()
                }

                override fun save(value: List<String>) {
                    UserConfig.topicSearchHistory.set(PersistentConfig.currentGame, value = value)
                }
            },
            hasFastSearchOverlay = true
        )
    }


    private val topicPostReceiver by fragmentScoped(this) {
        object : TopicPostStore.Listener() {
            override fun onPostDeleted(id: String) {
                // Store events that arrive while the fragment is finishing are ignored so the
                // adapter is not touched.
                if (!finishing) {
                    adapter.removeItem(id)

                    // Deleting the last shown post leaves nothing on screen, so the list is
                    // reloaded rather than left blank.
                    if (adapter.isEmpty()) {
                        reload()
                    }
                }
            }

            override fun onPostAdded(id: String) {
                if (!finishing) {
                    reload()
                }
            }

            override fun onPostUpdated(postItem: BuffTopicPost) {
                if (!finishing) {
                    // Posts not currently loaded are ignored.
                    val index = adapter.items.indexOfFirst { it.uniqueId == postItem.uniqueId }
                    if (index == -1) return

                    // Exactly one entry is replaced, and it is always treated as the same item, so
                    // only its content is refreshed.
                    adapter.replaceItems(index, 1, listOf(postItem), isSameItem = { _, _ -> true })
                }
            }
        }
    }

    private val commentReceiver = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            // Items are matched on content equal to the comment's target id, and createdTime is
            // adjusted as that target's comment count.
            val index = adapter.items.indexOfFirst { it.content == comment.comment.targetId }
            if (index == -1) return

            adapter.items[index].createdTime += 1
            adapter.notifyItemChanged(index)
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val index = adapter.items.indexOfFirst { it.content == reply.targetId }
            if (index == -1) return

            adapter.items[index].createdTime += 1
            adapter.notifyItemChanged(index)
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            val index = adapter.items.indexOfFirst { it.content == targetId }
            if (index == -1) return

            // The store reports an absolute count, so it overwrites rather than adjusts.
            adapter.items[index].createdTime = count

            adapter.notifyItemChanged(index)
        }

        override fun onCommentDeleted(
            targetType: String,
            targetId: String,
            id: String,
            replyCount: Long
        ) {
            val index = adapter.items.indexOfFirst { it.content == targetId }
            if (index == -1) return

            // The deleted comment takes its replies with it
            adapter.items[index].createdTime -= replyCount + 1

            adapter.notifyItemChanged(index)
        }

        override fun onReplyDeleted(
            targetType: String,
            targetId: String,
            commentId: String,
            replyId: String
        ) {
            val index = adapter.items.indexOfFirst { it.content == targetId }
            if (index == -1) return

            adapter.items[index].createdTime += -1

            adapter.notifyItemChanged(index)
        }

    }

    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        val item = adapter.items.getOrNull(position)
        val previousItem = adapter.items.getOrNull(position - 1)

        // Dividers only separate posts within the same time group
        return if (item?.createdTimeText == previousItem?.createdTimeText && position != 0) {
            super.allowDividerAtAdapterPosition(position)
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewSearchBar.show()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        TopicPostStore.register(topicPostReceiver)
        CommentStore.register(commentReceiver)

        // A null first item counts as the same group.
        viewList.i(
            GroupHeaderDecoration(
                relatedItemsProvider = {
                    adapter.items.getOrNull(it)
                },
                identityProvider = {
                    it.createdTimeText
                },
                equalPredicate = { a, b ->
                    if (a == null) {
                        true
                    } else {
                        a.createdTimeText == b?.createdTimeText
                    }
                }
            )
        )
    }

    override fun onDestroyView() {
        // Receivers are registered in onPostInitialize and dropped here, before the base view
        // teardown, so no event reaches a destroyed list.
        TopicPostStore.unregister(topicPostReceiver)
        CommentStore.unregister(commentReceiver)
        super.onDestroyView()
    }

    override fun parseResponse(result: OkResult<TopicPostListPage>) = run {
        // Each post is stamped with the query that fetched it before the base class adds the page.
        for (i in result.data.posts) {
            i.relatedSearchText = adapter.endText
        }
        super.parseResponse(result)
    }

    override suspend fun performRequest(
        startPage: Int,
        pageSize: Int,
        force: Boolean
    ): ValidatedResult<TopicPostListPage> {
        return when (val result = BrowseHistoryTopicPostsRequest(
            startPage,
            pageSize,
            searchText = adapter.endText
        ).seed()) {
            is OkResult -> {
                val page = TopicPostListPage(result.data)
                // The ids that come with the page response are attached to its posts before the
                // page is returned.
                BuffTopicPost.bindExtraData(
                    sourcePosts = page.items,
                    animatedAvatarTypeIds = page.response.data.animatedAvatars,
                    competitionEventInfoIds = page.response.data.competitionEvents,
                    competitionItemInfoIds = page.response.data.competitionItems,
                    competitionBadgeInfoIds = page.response.data.competitionBadges,
                    competitionUserBadgeInfoIds = page.response.data.competitionUserBadges
                )
                OkResult(page)
            }
            is MessageResult -> {
                result.convert()
            }
        }
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): BrowseHistoryItemHolder {

        return BrowseHistoryItemHolder(
            holder = TopicPostViewHolder(
                activity = activity,
                binding = NewsSnippetBinding.inflate(parent.layoutInflater(), parent, false),
                showHeader = false,
                topicClick = { id, topic -> TopicDetailActivity.launch(activity, id, topic, viewLoading) }
            ), onDelete = {
                val id = it.content
                adapter.removeItem(id) { _, _ -> true }

                if (adapter.isEmpty()) {
                    // An emptied list is reloaded to fetch more history or show the empty text.
                    reload()
                }
                BrowseHistoryRemover.remove(
                    scope = coroutineScope,
                    scene = BrowseHistoryType.TOPIC,
                    id = id,
                    gameId = PersistentConfig.currentGame,
                    successHint = {},
                    failureHint = { toastShort(it) }
                )
            }
        )
    }
}
