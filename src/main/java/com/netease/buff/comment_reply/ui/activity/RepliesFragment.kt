/*
 * Shows a comment's replies as a paged list and keeps that list in step with the shared comment
 * store. The fragment's settings come from the bundle built by newInstance and are read lazily.
 * performRequest loads each page and keeps the parent comment, which the editor bar and row taps
 * both need before they can open CommentActivity. The store listener is registered in
 * onPostInitialize and unregistered in onDestroyView. A confirmed delete only sends the request,
 * and the row leaves the list only when the store reports the deletion.
 */
package com.netease.buff.comment_reply.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.CommentStore
import app.endpoints.OkResult
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.comment_reply.network.response.CommentRepliesDisplay
import com.netease.buff.comment_reply.network.response.RepliesResponse
import com.netease.buff.comment_reply.ui.view.CommentEditorView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.ps.sly.candy.view.ProgressButton
import comment.DeleteReplyRequest
import comment.RepliesRequest
import router.CommentAndReplyRouter
import ui.dialog.FormEncoder
import ui.dialog.HighlightTextFormatter

/**
 * The replies to one comment ([sourceId], written by [sourceName]), page by page. The bar at the
 * bottom opens the editor to reply to the comment, a tap on a reply answers that reply; replies
 * posted or deleted anywhere show here at once. A reply can be deleted by its author, by the
 * comment's author ([isSelf]) and by the owner of the commented item ([isOwner]). A flagged comment
 * takes no more replies. On a player-rating comment the rating given is shown above the replies.
 */
class RepliesFragment : ListFragment() {

    /**
     * REQUEST_REPLY is the request code passed with the editor intent in openEditor.
     */
    companion object {
        private const val REQUEST_REPLY = 1

        /**
         * Nullable inputs become plain flags here. A null showRating or isFlagged counts as false.
         * isLeftSide counts as true unless it is exactly false. A null rating is not stored, so
         * the rating getter reads 0.
         */
        fun newInstance(
            sourceId: String, isSelf: Boolean, highlightId: String?, sourceName: String, isOwner: Boolean,
            showRating: Boolean?, isLeftSide: Boolean?, rating: Int?, isFlagged: Boolean?
        ): RepliesFragment = RepliesFragment().apply {
            arguments = Bundle().apply {
                putString("sourceId", sourceId)
                putBoolean("isSelf", isSelf)
                putString("highlightId", highlightId)
                putString("sourceName", sourceName)
                putBoolean("isOwner", isOwner)
                putBoolean("showRating", showRating == true)
                putBoolean("isLeftSide", isLeftSide != false)
                if (rating != null) putInt("rating", rating)
                putBoolean("isFlagged", isFlagged == true)
            }
        }
    }

    override val titleTextResId: Int = R.string.replies

    override val emptyTextResId: Int = R.string.comment_reply__no_data

    override val endedTextResId: Int = R.string.comment_reply__has_no_more_data

    /**
     * Lazy because the arguments bundle is not available when the fragment is constructed.
     */
    override val showSelectionBar: Boolean by lazy { !isFlagged }

    /**
     * Throws if the key is absent; newInstance always stores it from a non-null parameter.
     */
    private val sourceId: String by lazy { requireArguments().getString("sourceId")!! }
    private val isSelf: Boolean by lazy { requireArguments().getBoolean("isSelf") }
    private val sourceName: String by lazy { requireArguments().getString("sourceName").orEmpty() }
    private val isOwner: Boolean by lazy { requireArguments().getBoolean("isOwner") }
    private val isFlagged: Boolean by lazy { requireArguments().getBoolean("isFlagged") }
    private val showRating: Boolean by lazy { requireArguments().getBoolean("showRating") }
    private val isLeftSide: Boolean by lazy { requireArguments().getBoolean("isLeftSide") }
    private val rating: Int by lazy { requireArguments().getInt("rating", 0) }

    /** The reply to scroll to after the first load; cleared once used. */
    private var highlightId: String? = null

    /** The comment the replies belong to, from the last loaded page. */
    private var comment: CommentDisplay? = null

    /**
     * Held only while the view exists; onDestroyView drops it.
     */
    private var editorView: CommentEditorView? = null

    /**
     * Created only when showRating asks for it. The padding is 16dp: at density 2 that is 32px on
     * the sides and 16px above and below. The text sits at the start for the left side and at the
     * end for the right side.
     */
    private val ratingView by lazy {
        TextView(requireContext()).apply {
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            gravity = if (isLeftSide) Gravity.START else Gravity.END
        }
    }

    /**
     * Each event is ignored unless it belongs to this comment (sourceId). A new reply reloads the
     * whole list rather than inserting a row. A change refreshes the row whose uniqueId is the
     * reply id. A deletion removes the row, and reloads when that leaves the list empty.
     */
    private val receiver = object : CommentStore.Listener {
        override fun onReplyAdded(reply: ReplyDisplay) {
            if (reply.reply.commentId == sourceId) reload()
        }

        override fun onReplyChanged(reply: ReplyDisplay) {
            if (reply.reply.commentId == sourceId) adapter.notifyUpdated(reply.uniqueId)
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            if (commentId != sourceId) return
            adapter.removeItem(replyId)
            if (adapter.isEmpty) reload()
        }
    }

    /**
     * highlightId is taken from the arguments once, here. The star string repeats the rating: 3
     * gives three stars, and a negative rating is raised to 0, which gives an empty string.
     */
    override fun onPostInitialize() {
        super.onPostInitialize()
        highlightId = requireArguments().getString("highlightId")
        CommentStore.register(receiver)
        if (showRating) {
            ratingView.text = "\u2605".repeat(rating.coerceAtLeast(0))
            // The search bar container is reused to hold the rating line and is made visible for
            // it.
            viewSearchBarContainer.addView(ratingView)
            viewSearchBarContainer.visibility = View.VISIBLE
        }
    }

    /**
     * A flagged comment gets no editor bar at all. The bar is cleared before the new editor is
     * added, so a repeated call does not stack editors.
     */
    override fun initSelectionBar() {
        if (isFlagged) return
        val editor = CommentEditorView(viewListPageRoot.context)
        editor.viewText.hint = getString(R.string.comment_reply_title, sourceName)
        editor.setOnClickListener { openEditor(null) }
        viewSelectionBar.removeAllViews()
        viewSelectionBar.addView(editor, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        editorView = editor
    }

    /** Opens the editor to reply to the comment, or to [reply] when given. */
    private fun openEditor(reply: ReplyDisplay?) {
        // Does nothing until a page has loaded and set comment. The router fields are filled from
        // the loaded comment, the comment id and, when a reply was tapped, that reply's id and its
        // author as JSON.
        val current = comment ?: return
        if (isFlagged) return
        val args = CommentAndReplyRouter.CommentArgs(
            type = CommentAndReplyRouter.PostType.REPLY.value,
            content = "",
            pictures = null,
            allowSellOrders = false,
            sellOrders = null,
            rootId = current.comment.targetType,
            targetId = current.comment.targetId,
            goodsName = current.originPosterId,
            goodsId = reply?.reply?.id,
            replyUserId = sourceId,
            replyUserJson = reply?.reply?.author?.let { FormEncoder.toJson(it) }
        )
        // The editor reads its arguments from the "_arg" extra.
        val intent = Intent(requireContext(), CommentActivity::class.java).putExtra("_arg", args)
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_REPLY)
    }

    /**
     * Only a successful result is wrapped into a CommentRepliesDisplay; any other result is
     * returned unchanged. Every successful page replaces comment, so the comment from the latest
     * page is the one kept.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        return when (val result = RepliesRequest(sourceId, page = startPage, pageSize = pageSize).execute()) {
            is OkResult<*> -> {
                val page = CommentRepliesDisplay(result.data as RepliesResponse)
                comment = page.display
                OkResult(page)
            }
            else -> result
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
        ReplyHolder(ReplyRowView(parent.context))

    /**
     * The target is cleared before the search, so a reply missing from the first page is never
     * looked for again. The press flash is posted so it runs after the scroll has laid out the
     * row; it lasts 500 ms.
     */
    override fun onLoaded() {
        super.onLoaded()
        val target = highlightId ?: return
        highlightId = null
        val index = adapter.items.indexOfFirst { (it as? ReplyDisplay)?.reply?.id == target }
        if (index < 0) return
        (layoutManager as? LinearLayoutManager)?.scrollToPosition(index)
        viewList.post {
            val view = viewList.findViewHolderForAdapterPosition(index)?.itemView ?: return@post
            view.isPressed = true
            view.postDelayed({ view.isPressed = false }, 500L)
        }
    }

    /**
     * Unregistering here stops store events from reaching an adapter whose view is gone.
     */
    override fun onDestroyView() {
        CommentStore.unregister(receiver)
        editorView = null
        super.onDestroyView()
    }

    /**
     * Whether the viewer may delete [reply]: their own, or any reply under their comment or item.
     * A thread opened by a link knows whose comment it is once the comment has loaded.
     */
    private fun canDelete(reply: ReplyDisplay): Boolean =
        isSelf || isOwner || reply.reply.author.id == PersistentConfig.user?.id || comment?.comment?.author?.id?.let { it == PersistentConfig.user?.id } == true

    /**
     * Only a failure is handled here: the button stops loading and the message is shown. On
     * success the row stays until onReplyDeleted removes it, and render resets the button whenever
     * a row is bound.
     */
    private fun delete(reply: ReplyDisplay, button: ProgressButton) {
        button.startLoading()
        launchOnUI {
            val result = DeleteReplyRequest(reply.targetType, reply.targetId, reply.commentId, reply.reply.id).execute()
            if (result is MessageResult<*>) {
                button.stopLoading()
                toastShort(result.message)
            }
        }
    }

    /** A reply: its author (and the user it answers), text and time, with the delete button. */
    private class ReplyRowView(context: android.content.Context) : LinearLayout(context) {
        /**
         * Built in code. The time view takes the spare width (weight 1), which pushes the delete
         * button to the end of the bottom line.
         */
        val authorView = TextView(context)
        val contentView = TextView(context)
        val timeView = TextView(context)
        val deleteButton = ProgressButton(context).apply { setButtonText(context.getString(R.string.delete)) }

        init {
            orientation = VERTICAL
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(authorView)
            addView(contentView)
            addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(timeView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(deleteButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            })
        }
    }

    /**
     * An inner class, so rows can call openEditor, canDelete and delete. current is set in render,
     * which runs before the row is shown and can be tapped.
     */
    private inner class ReplyHolder(private val view: ReplyRowView) : RecyclerView.ViewHolder(view), PagingItemBinder<ReplyDisplay> {
        private lateinit var current: ReplyDisplay

        init {
            // A tap on a row answers that reply; the delete button asks for confirmation first.
            view.setOnClickListener { openEditor(current) }
            view.deleteButton.setOnClickListener {
                AlertDialog.Builder(view.context)
                    .setMessage(R.string.comment_delete_confirm)
                    .setPositiveButton(R.string.delete) { _, _ -> delete(current, view.deleteButton) }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }

        override fun render(dataPosition: Int, item: ReplyDisplay) {
            current = item
            val reply = item.reply
            // With a replied-to user the line reads "author → user"; without one it shows only the
            // author's nickname.
            view.authorView.text = reply.toUser?.let { "${reply.author.nickname} \u2192 ${it.nickname}" } ?: reply.author.nickname
            view.contentView.text = reply.content
            view.timeView.text = HighlightTextFormatter.formatTime(view.context, reply.created)
            // Rows are reused, so any loading state left from an earlier delete is cleared on each
            // bind.
            view.deleteButton.reset()
            // Checked on every bind, because canDelete can change once the comment's author is
            // known from a loaded page.
            view.deleteButton.visibility = if (canDelete(item)) View.VISIBLE else View.GONE
        }
    }
}
