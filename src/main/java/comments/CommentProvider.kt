package comments

import router.CommentRouter

/** The item whose comments a screen shows and writes: its comments' target type and its id. */
sealed class CommentProvider(val targetType: CommentRouter.TargetType, val targetId: String)

/** The comments of the article [id]. */
class ArticleCommentProvider(id: String) : CommentProvider(CommentRouter.TargetType.ARTICLE, id)

/** The comments of the snippet [id] (snippets are commented as articles). */
class SnippetCommentProvider(id: String) : CommentProvider(CommentRouter.TargetType.ARTICLE, id)

/** The comments of the user show [id]. */
class UserShowCommentProvider(id: String) : CommentProvider(CommentRouter.TargetType.USERSHOW, id)
