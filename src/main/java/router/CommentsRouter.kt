package router

import com.netease.buff.core.BaseFragment

/**
 * The comments list of a video's subject, as the video player names it: [Type] is what is commented
 * on and [Source] where the list shows. The list itself is [CommentRouter]'s.
 */
object CommentsRouter {

    /** What a video's comments are on; [value] is the comments' target type (snippets are commented as articles). */
    enum class Type(val value: String, val target: CommentRouter.TargetType) {
        ARTICLE(CommentRouter.TargetType.ARTICLE.value, CommentRouter.TargetType.ARTICLE),
        SNIPPET(CommentRouter.TargetType.ARTICLE.value, CommentRouter.TargetType.ARTICLE),
        USERSHOW(CommentRouter.TargetType.USERSHOW.value, CommentRouter.TargetType.USERSHOW)
    }

    /** Where the comments list shows. */
    enum class Source(val mode: CommentRouter.Mode) {
        FROM_VIDEO(CommentRouter.Mode.FROM_VIDEO)
    }

    /** The comments of [id] of [type], laid out for [source]. */
    fun newFragment(type: Type, id: String, source: Source): BaseFragment = CommentRouter.createCommentList(type.target, id, source.mode) as BaseFragment
}
