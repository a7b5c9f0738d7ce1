package router

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Types
import ui.dialog.FormEncoder
import java.io.Serializable

/**
 * The arguments of the comment screens: the comment / reply editor, a comment's reply thread and
 * the sell orders attached to a comment or reply.
 */
object CommentAndReplyRouter {

    /** What the editor writes; [value] is stored in [CommentArgs.type]. */
    enum class PostType(val value: String) {
        COMMENT("comment"),
        REPLY("reply")
    }

    /** The player rating a match-rating comment gives (the editor shows it with its stars). */
    data class RatingInfo(
        val ratingId: String,
        val playerName: String,
        val isLeft: Boolean,
        val starCount: Int
    ) : Serializable

    /**
     * The editor's argument, stored under "_arg". [type] is a [PostType] value. [rootId] is the type
     * of the commented item and [targetId] its id; [goodsName] holds the id of the item's author.
     * For a reply, [replyUserId] names the comment it belongs to, [goodsId] the reply it answers
     * and [replyUser] that reply's author (as JSON). [pictures] and [sellOrders] are the draft's JSON.
     */
    data class CommentArgs(
        val type: String,
        val content: String,
        val pictures: String?,
        val allowSellOrders: Boolean,
        val sellOrders: String?,
        val rootId: String,
        val targetId: String,
        val goodsName: String? = null,
        val goodsId: String? = null,
        val replyUserId: String? = null,
        val replyUserJson: String? = null,
        val ratingInfo: RatingInfo? = null,
        val showSuccessToast: Boolean = false,
        val anonymous: Boolean = false,
        val mentions: String? = null
    ) : Serializable {
        val replyUser: BasicUser?
            get() = replyUserJson?.let { FormEncoder.fromJson(it, BasicUser::class.java) }
    }

    /** The rating side and stars shown above a match-rating comment's replies. */
    data class RatingArgs(val isLeftSide: Boolean, val rating: Int?) : Serializable

    /**
     * The reply thread's argument, stored under "_arg": the comment [sourceId] by [sourceName], the
     * reply to highlight, whether the user wrote the comment ([isSelf]) or owns the commented item
     * ([isOwner]), and whether the comment was flagged.
     */
    data class RepliesArgs(
        val sourceId: String,
        val sourceName: String,
        val highlightId: String? = null,
        val isSelf: Boolean = false,
        val isOwner: Boolean = false,
        val ratingInfo: RatingArgs? = null,
        val isFlagged: Boolean? = null
    ) : Serializable

    /** The argument of the sell orders of comment [commentId] (or of its reply [replyId]); the orders as JSON. */
    data class RelatedSellOrderArgs(
        val commentId: String,
        val replyId: String?,
        val sellOrdersJson: String?
    ) : Serializable {
        val sellOrders: List<SellOrder>?
            get() = sellOrdersJson?.let {
                @Suppress("UNCHECKED_CAST")
                FormEncoder.fromJson(it, Types.newParameterizedType(List::class.java, SellOrder::class.java)) as List<SellOrder>?
            }
    }

    private const val RELATED_SELL_ORDER_FRAGMENT = "com.netease.buff.comment_reply.ui.activity.CommentRelatedSellOrderFragment"

    private const val RELATED_SELL_ORDER_ACTIVITY = "com.netease.buff.comment_reply.ui.activity.CommentRelatedSellOrderActivity"

    /** Opens the list of the sell orders of comment [commentId] (or its reply [replyId]), first showing [sellOrders]. */
    fun openRelatedSellOrders(context: Context, commentId: String, replyId: String?, sellOrders: List<SellOrder>?) {
        val json = sellOrders?.let { FormEncoder.toJson(it, Types.newParameterizedType(List::class.java, SellOrder::class.java)) }
        context.startActivity(Intent().setClassName(context, RELATED_SELL_ORDER_ACTIVITY).putExtra("_arg", RelatedSellOrderArgs(commentId, replyId, json)))
    }

    /** The list of the sell orders of comment [commentId] (or its reply [replyId]), first showing [sellOrders]. */
    fun relatedSellOrderFragment(commentId: String, replyId: String?, sellOrders: List<SellOrder>?): Fragment {
        val json = sellOrders?.let { FormEncoder.toJson(it, Types.newParameterizedType(List::class.java, SellOrder::class.java)) }
        val fragment = Class.forName(RELATED_SELL_ORDER_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("_arg" to RelatedSellOrderArgs(commentId, replyId, json))
        return fragment
    }
}
