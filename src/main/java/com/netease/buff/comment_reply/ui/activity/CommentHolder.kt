package com.netease.buff.comment_reply.ui.activity

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.CommentStore
import app.paging.PagingItemBinder
import com.netease.buff.R
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.network.MessageResult
import commentview.CommentView
import util.CoroutineLauncher

/**
 * A row of [CommentsFragment]: one comment. The delete button of the viewer's own comment asks
 * first, then deletes it on the server and tells [contract], which drops the row.
 */
class CommentHolder(
    private val view: CommentView,
    private val contract: CommentsFragment.CommentRemoveListener
) : RecyclerView.ViewHolder(view), PagingItemBinder<CommentDisplay> {

    private lateinit var current: CommentDisplay

    init {
        view.deleteButton.setOnClickListener {
            AlertDialog.Builder(view.context)
                .setMessage(R.string.comment_delete_confirm)
                .setPositiveButton(R.string.delete) { _, _ -> delete(current) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun delete(comment: CommentDisplay) {
        view.deleteButton.startLoading()
        CoroutineLauncher.launch {
            val result = CommentStore.deleteComment(comment)
            if (result is MessageResult<*>) {
                view.deleteButton.stopLoading()
                Toast.makeText(view.context, result.message, Toast.LENGTH_SHORT).show()
            } else {
                contract.onCommentDeleted(comment.comment.id)
            }
        }
    }

    override fun render(dataPosition: Int, item: CommentDisplay) {
        current = item
        view.render(item)
    }

    /** The viewer gave [lightUp] stars on the rating; the row shows it on the viewer's comment. */
    fun updateLightUp(lightUp: Int) {
        if (!::current.isInitialized) return
        current.userRating = lightUp
        view.render(current)
    }
}
