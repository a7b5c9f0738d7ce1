package app.common.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import appcontext.AppContextHolder
import app.database.AppDatabase
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import comment.DeleteCommentRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells every registered screen when a comment or reply is posted, changed or deleted, so that
 * lists and comment counts stay in step across screens. Database is looked up through the current
 * application context, fetched anew on every call.
 */
object CommentStore {

    /** Receives comment events; every callback is optional. Called on the main thread. */
    interface Listener {
        fun onCommentAdded(comment: CommentDisplay) {}
        fun onReplyAdded(reply: ReplyDisplay) {}
        fun onCommentChanged(comment: CommentDisplay) {}
        fun onReplyChanged(reply: ReplyDisplay) {}
        /** Comment [id] on target [targetType]/[targetId] was deleted with its [replyCount] replies. */
        fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {}
        fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {}
        /** The target [targetType]/[targetId] now has [count] comments. */
        fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun register(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    private fun notify(event: (Listener) -> Unit) {
        val dispatch = { listeners.forEach(event) }
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch() else mainHandler.post(dispatch)
    }

    /** A comment was posted. */
    fun add(comment: CommentDisplay) = notify { it.onCommentAdded(comment) }

    /** A reply was posted. */
    fun add(reply: ReplyDisplay) = notify { it.onReplyAdded(reply) }

    fun updateComment(comment: CommentDisplay) = notify { it.onCommentChanged(comment) }

    fun updateReply(reply: ReplyDisplay) = notify { it.onReplyChanged(reply) }

    fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) =
        notify { it.onCommentDeleted(targetType, targetId, id, replyCount) }

    fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) =
        notify { it.onReplyDeleted(targetType, targetId, commentId, replyId) }

    /** Deletes [comment] on the server; once it is gone, the listeners hear of it (see [DeleteCommentRequest]). */
    suspend fun deleteComment(comment: CommentDisplay) =
        DeleteCommentRequest(comment.comment.targetType, comment.comment.targetId, comment.comment.id, comment.replyCount).execute()

    object ContextProvider : Function0<Context> {
        override fun invoke(): Context {
            return AppContextHolder.get()
        }
    }

    object AppDatabaseProvider : Function0<AppDatabase> {
        override fun invoke(): AppDatabase {
            return AppDatabase.getInstance(ContextProvider.invoke())
        }
    }

}
