package router

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Builds the topic pages: the topic list (browse or pick a topic), the posts of one topic and the
 * user's own posts. The fragments are named by class, so this router needs none of their code.
 */
object TopicRouter {

    /** What the topic list is for: browsing, or picking a topic for a post (optionally one that allows sell orders). */
    enum class TopicListMode {
        LIST,
        PICK,
        PICK_WITH_ALLOW_ADD_SELLING
    }

    /** The topic list's argument, stored under "_arg". */
    data class TopicListArgs(
        val mode: TopicListMode,
        val initGame: String?,
        val originSearchText: String? = null
    ) : Serializable

    /** The argument of the posts list of topic [topicId] (all topics when null), stored under "_arg"; [pageName] tags its statistics. */
    data class TopicPostListArgs(
        val topicId: String?,
        val pageName: String,
        val searchText: String?
    ) : Serializable

    private const val TOPIC_LIST_FRAGMENT = "com.netease.buff.topic.ui.TopicListFragment"
    private const val TOPIC_POST_LIST_FRAGMENT = "com.netease.buff.topic.ui.DiscoveryTopicPostListFragment"
    private const val USER_TOPIC_POST_FRAGMENT = "com.netease.buff.topic.ui.UserTopicPostFragment"

    /** The topic list of [initGame] (the current game when null), searching for [searchText] when given. */
    fun topicList(mode: TopicListMode, initGame: String?, searchText: String? = null): Fragment =
        create(TOPIC_LIST_FRAGMENT, TopicListArgs(mode, initGame, searchText))

    /** The posts of topic [topicId], filtered by [searchText] when given. */
    fun discoveryTopicPostList(topicId: String?, pageName: String, searchText: String?): Fragment =
        create(TOPIC_POST_LIST_FRAGMENT, TopicPostListArgs(topicId, pageName, searchText))

    /** The signed-in user's own topic posts (a tab of the user page). */
    fun topicsFragment(): Fragment = create(USER_TOPIC_POST_FRAGMENT, null)

    private fun create(className: String, args: Serializable?): Fragment {
        val fragment = Class.forName(className).getDeclaredConstructor().newInstance() as Fragment
        if (args != null) {
            fragment.arguments = bundleOf("_arg" to args)
        }
        return fragment
    }
}
