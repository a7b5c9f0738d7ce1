package com.netease.buff.topic.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.listing.router.PostRouter
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.network.response.TopicPostListResponse
import router.TopicRouter
import topic.request.TopicListRequest
import topic.request.TopicPostsRequest
import com.netease.buff.topic.network.response.TopicListResponse
import ui.dialog.FormEncoder

/**
 * The posts of one topic (of all topics when the arguments name none), narrowed to a search text
 * when one is given or searched for later ([performSearch]). A tap opens the post; a topic's own
 * page offers to publish a post under it.
 */
@Keep
class DiscoveryTopicPostListFragment : ListFragment() {

    /** The "_arg" argument must be a TopicPostListArgs; otherwise the first access throws. */
    private val args: TopicRouter.TopicPostListArgs by lazy {
        (requireArguments().getSerializable("_arg") as? TopicRouter.TopicPostListArgs)!!
    }

    override val titleTextResId: Int = R.string.topic_title

    override val emptyTextResId: Int = R.string.topic_post_empty_summary_info

    override val endedTextResId: Int = R.string.ended_text

    /** The toolbar shows only for the plain list; a search page has the search bar above it. */
    override val hasToolbar: Boolean by lazy { args.searchText == null }

    /** The text the posts are narrowed to; starts with the arguments' text. */
    private var searchText: String? = null

    override fun onPostInitialize() {
        super.onPostInitialize()
        if (searchText == null) searchText = args.searchText
        val topicId = args.topicId
        if (hasToolbar && topicId != null) {
            viewToolbarIcon1.setImageResource(R.drawable.ic_topic_post_publish)
            viewToolbarIcon1.visibility = View.VISIBLE
            viewToolbarIcon1.setOnClickListener {
                launchOnUI {
                    val topic = (TopicListRequest(page = 1, pageSize = 1, topicId = topicId).execute() as? OkResult<*>)
                        ?.let { (it.data as TopicListResponse).items.firstOrNull { topic -> topic.id == topicId } }
                    TopicPostPublishActivity.launch(this@DiscoveryTopicPostListFragment, topic)
                }
            }
        }
    }

    /** Lists the posts matching [newSearchText] instead. */
    fun performSearch(newSearchText: String) {
        // Set before reload so the reloaded requests use the new text.
        searchText = newSearchText
        reload()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        TopicPostsRequest(args.topicId, searchText ?: args.searchText, startPage, pageSize).execute()

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val response = result.data as TopicPostListResponse
        val data = response.data
        val posts = data.items.map { it.toBuffTopicPost() }
        BuffTopicPost.bindAll(posts, data.topicInfos, data.goodsInfos, data.userInfos, data.sellOrderInfos, data.auctionOrderInfos)
        return response.pageInfo to posts
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
        PostHolder(PostRowView(parent))

    /** A post: its author, topic, text and time. */
    private class PostRowView(parent: ViewGroup) : LinearLayout(parent.context) {
        val authorView = TextView(context)
        val topicView = TextView(context)
        val summaryView = TextView(context).apply { maxLines = 6 }
        val timeView = TextView(context)

        init {
            orientation = VERTICAL
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(authorView)
            addView(topicView)
            addView(summaryView)
            addView(timeView)
        }
    }

    private inner class PostHolder(private val view: PostRowView) : RecyclerView.ViewHolder(view), PagingItemBinder<BuffTopicPost> {
        private lateinit var current: BuffTopicPost

        init {
            view.setOnClickListener {
                PostRouter.openPost(this@DiscoveryTopicPostListFragment, current.id, FormEncoder.toJson(current))
            }
        }

        override fun render(dataPosition: Int, item: BuffTopicPost) {
            current = item
            view.authorView.text = item.author?.nickname
            val topic = item.relatedTopic?.title
            view.topicView.text = topic
            view.topicView.visibility = if (topic == null) View.GONE else View.VISIBLE
            view.summaryView.text = item.summary
            view.timeView.text = item.relativeTime
        }
    }
}
