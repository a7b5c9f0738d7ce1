package router

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Opens the comment screens: the comments of an item (article, user show, topic post, match or match
 * rating) and the comment editor.
 */
object CommentRouter {

    /** The kind of item comments are on; [value] is the API's target type. */
    enum class TargetType(val value: String) {
        ARTICLE("article"),
        USERSHOW("user_show"),
        TOPIC_POST("topic_post"),
        MATCH("match"),
        MATCH_RATING("match_rating"),
        CONTRACT("contract")
    }

    /** Where the comments list is shown; each host lays it out a little differently. */
    enum class Mode {
        NORMAL,
        FROM_ARTICLE,
        FROM_VIDEO,
        FROM_MATCH_RATING
    }

    /**
     * The comments of one player rating: the rating's [key], whether comments can be lit up, and the
     * rating a new comment carries into the editor.
     */
    data class RatingArgs(
        val key: String,
        val showLightUp: Boolean = true,
        val info: CommentAndReplyRouter.RatingInfo? = null
    ) : Serializable

    /**
     * The comments list's argument, stored under "_arg": the commented item ([type], [id]), the host
     * [mode], the comment to scroll to, whether comments may carry sell orders, the rating commented
     * on, and whether the editor bar is fixed under the host's app bar [appBarId].
     */
    data class Args(
        val type: TargetType,
        val id: String,
        val mode: Mode = Mode.NORMAL,
        val jumpId: String? = null,
        val allowAddSellOrder: Boolean = false,
        val ratingArgs: RatingArgs? = null,
        val isBottomFixed: Boolean = false,
        val appBarId: Int = 0
    ) : Serializable

    private const val COMMENTS_FRAGMENT = "com.netease.buff.comment_reply.ui.activity.CommentsFragment"
    private const val COMMENT_ACTIVITY = "com.netease.buff.comment_reply.ui.activity.CommentActivity"

    /** The comments of item [targetId], scrolled to comment [commendEntity] when given. */
    fun createCommentList(targetType: TargetType, targetId: String, mode: Mode = Mode.NORMAL, commendEntity: String? = null): Fragment {
        val fragment = Class.forName(COMMENTS_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("_arg" to Args(targetType, targetId, mode, commendEntity))
        return fragment
    }

    /**
     * Opens the comment editor from [fragment], which gets the draft back in onActivityResult under
     * [requestCode]. [postType] is a [CommentAndReplyRouter.PostType] value; [type] and [targetId]
     * name the commented item; [commentText], [pictureList] and [sellOrders] (JSON) are the draft;
     * [originPosterId] is the item's author.
     */
    fun openEditor(
        fragment: Fragment,
        requestCode: Int,
        postType: String,
        type: String,
        targetId: String,
        commentText: String,
        pictureList: String? = null,
        allowAddSellOrder: Boolean = false,
        sellOrders: String? = null,
        originPosterId: String? = null,
        ratingArgs: RatingArgs? = null,
        anonymous: Boolean = false,
        mentions: String? = null
    ) {
        val args = CommentAndReplyRouter.CommentArgs(
            type = postType,
            content = commentText,
            pictures = pictureList,
            allowSellOrders = allowAddSellOrder,
            sellOrders = sellOrders,
            rootId = type,
            targetId = targetId,
            goodsName = originPosterId,
            ratingInfo = ratingArgs?.info,
            anonymous = anonymous,
            mentions = mentions
        )
        val intent = Intent().setClassName(fragment.requireContext(), COMMENT_ACTIVITY).putExtra("_arg", args)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    /** Opens the editor for a comment on a user show (see [openEditor]); [toUserId] is the show's author. */
    fun launch(fragment: Fragment, requestCode: Int, module: String, content: String, targetId: String, targetType: String, pictures: String? = null, toUserId: String? = null) =
        openEditor(fragment, requestCode, module, targetType, targetId, content, pictures, originPosterId = toUserId)

    /** Opens the editor for a comment on a topic post (see [openEditor]), posted anonymously in anonymous topics. */
    fun startComment(fragment: Fragment, requestCode: Int, action: String, content: String, targetId: String, targetType: String, pictures: String? = null, anonymous: Boolean = false, mentions: String? = null, authorId: String? = null) =
        openEditor(fragment, requestCode, action, targetType, targetId, content, pictures, originPosterId = authorId, anonymous = anonymous, mentions = mentions)

    /** Opens the editor for a comment on an article (see [openEditor]). */
    fun reply(fragment: Fragment, requestCode: Int, actionType: String, originalContent: String, targetId: String, targetType: String, pictures: String? = null, authorId: String? = null) =
        openEditor(fragment, requestCode, actionType, targetType, targetId, originalContent, pictures, originPosterId = authorId)
}
