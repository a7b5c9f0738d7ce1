package app.listing.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.netease.buff.market.model.SellOrder
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Types
import router.TopicRouter
import ui.dialog.FormEncoder
import java.io.Serializable

/**
 * Opens the topic-post screens: the topic list, a post's detail page and the sell orders attached
 * to a post.
 */
object PostRouter {

    /**
     * The post detail's argument, stored under "_arg": the post's id, the post itself as JSON when the
     * caller has it, where it was opened from, whether to scroll to the comments, whether to highlight
     * the post, and whether it was opened from the author's editing list.
     */
    class PostDetailArgs(
        private val postId: String,
        private val postJson: String?,
        private val source: String? = null,
        private val comments: Boolean = false,
        private val highlight: Boolean = false,
        private val editMode: Boolean = false
    ) : Serializable {
        fun getPostId(): String = postId
        fun getPostJson(): String? = postJson
        fun getSource(): String? = source
        fun getComments(): Boolean = comments
        fun getHighlight(): Boolean = highlight
        fun getEditMode(): Boolean = editMode
    }

    /** The argument of the sell orders of post [postId], stored under "_arg"; the orders as JSON. */
    class RelatedSellOrderArgs(private val postId: String, private val sellOrdersJson: String) : Serializable {
        fun getPostId(): String = postId

        @Suppress("UNCHECKED_CAST")
        fun getSellOrders(): List<SellOrder> =
            FormEncoder.fromJson(sellOrdersJson, sellOrderListType) as List<SellOrder>? ?: emptyList()
    }

    private val sellOrderListType = Types.newParameterizedType(List::class.java, SellOrder::class.java)

    private const val POST_DETAIL_ACTIVITY = "com.netease.buff.topic.ui.TopicPostDetailActivity"
    private const val RELATED_SELL_ORDER_ACTIVITY = "com.netease.buff.topic.ui.TopicPostRelatedSellOrderActivity"
    private const val RELATED_SELL_ORDER_FRAGMENT = "com.netease.buff.topic.ui.TopicPostRelatedSellOrderFragment"
    private const val TOPIC_LIST_ACTIVITY = "com.netease.buff.topic.ui.TopicListActivity"

    /** Opens post [postId]; [postJson] (the post as JSON) lets the page show it before it loads. */
    fun openPost(
        launchable: ActivityLaunchable,
        postId: String,
        postJson: String? = null,
        scrollToComment: Boolean = false,
        editMode: Boolean = false,
        requestCode: Int? = null
    ) {
        val intent = Intent()
            .setComponent(ComponentName(launchable.launchableContext, POST_DETAIL_ACTIVITY))
            .putExtra("_arg", PostDetailArgs(postId, postJson, comments = scrollToComment, editMode = editMode))
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /** The page of post [postId], as [openPost] opens it. */
    fun postIntent(context: Context, postId: String): Intent =
        Intent().setComponent(ComponentName(context, POST_DETAIL_ACTIVITY)).putExtra("_arg", PostDetailArgs(postId, null))

    /** Lists the sell orders attached to post [postId]. */
    fun openSellOrders(launchable: ActivityLaunchable, postId: String, sellOrders: List<SellOrder>) {
        val intent = Intent()
            .setComponent(ComponentName(launchable.launchableContext, RELATED_SELL_ORDER_ACTIVITY))
            .putExtra("_arg", RelatedSellOrderArgs(postId, FormEncoder.toJson(sellOrders, sellOrderListType)))
        launchable.startLaunchableActivity(intent, null)
    }

    /** The list of the sell orders attached to post [postId], first showing [sellOrders]. */
    fun createRelatedSellOrderFragment(postId: String, sellOrders: List<SellOrder>): Fragment {
        val fragment = Class.forName(RELATED_SELL_ORDER_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("_arg" to RelatedSellOrderArgs(postId, FormEncoder.toJson(sellOrders, sellOrderListType)))
        return fragment
    }

    /** Opens the list of all topics. */
    fun open(launchable: ActivityLaunchable) {
        launchable.startLaunchableActivity(topicListIntent(launchable.launchableContext), null)
    }

    /** Opens the list of all topics from [activity]; nothing happens without one. */
    fun start(activity: Activity?) {
        activity ?: return
        activity.startActivity(topicListIntent(activity))
    }

    /** The list of all topics. */
    fun topicListIntent(context: Context) = Intent()
        .setComponent(ComponentName(context, TOPIC_LIST_ACTIVITY))
        .putExtra("_arg", TopicRouter.TopicListArgs(TopicRouter.TopicListMode.LIST, null))
}
