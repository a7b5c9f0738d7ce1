/*
 * Holds the detail page's follow handling, comment sorting, comment deletion and preview
 * callbacks. Following or unfollowing a show changes the header item and then refreshes adapter
 * position 0. The sort controller keeps the chosen sort type across reloads and reloads the list
 * when it changes. Each comment's holder deletes its comment with a request and reports success
 * back through its contract. The small function classes each wrap one fragment call so it can be
 * passed as a callback.
 */
package com.netease.buff.usershow.detail

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.endpoints.OkResult
import app.like.FollowManager
import app.ui2.PopupHelper
import comment.CommentSorting.SortType
import comment.DeleteCommentRequest
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.usershow.PreviewButtonListener
import com.netease.buff.R
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.ps.sly.candy.view.ProgressButton
import commentview.CommentView
import settings.ReviewModeSettings
import util.dpToPx
import extensions.onClick
import util.showSnackbar
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class UserShowDetailFragment : ListFragment() {

    /**
     * On success the header is changed only if it still shows the same show id, since the header
     * may have been replaced while the follow call was running. Position 0 is then notified as the
     * header's row. Errors are shown as a short toast.
     */
    private suspend fun updateItem(displayUserShowItem: DisplayUserShowItem) {
        FollowManager.follow(
            id = displayUserShowItem.userShowItem.id,
            success = {
                if (headerItem?.userShowItem?.id == displayUserShowItem.userShowItem.id) {
                    headerItem?.setFlagged(true)
                    adapter.notifyItemChanged(0)
                }
            },
            error = {
                this@UserShowDetailFragment.toastShort(it)
            })
    }

    /**
     * Mirrors updateItem. On success it clears the flag and also marks the header as reset before
     * refreshing position 0.
     */
    private suspend fun resetItem(displayUserShowItem: DisplayUserShowItem) {
        FollowManager.unfollow(
            id = displayUserShowItem.userShowItem.id,
            success = {
                if (headerItem?.userShowItem?.id == displayUserShowItem.userShowItem.id) {
                    headerItem?.setFlagged(false)
                    headerItem?.setReset(true)
                    adapter.notifyItemChanged(0)
                }
            },
            error = {
                this@UserShowDetailFragment.toastShort(it)
            })
    }

    /**
     * Serves as the CommentView contract: it holds the current sort type and reacts to deleted
     * comments.
     */
    inner class SortController : CommentView.CommentContract {

        /**
         * Starts at RANK and changes only when the user picks an entry in the popup. This is the
         * value currentSortType returns.
         */
        private var sortType = SortType.RANK

        /**
         * The deleted comment is removed locally first. The list is reloaded only when nothing is
         * left, so deleting the last comment refreshes the page instead of leaving it blank.
         */
        override fun onCommentDeleted(id: String) {
            adapter.removeItem(id)
            // Reload once the list has become empty
            if (adapter.isEmpty()) {
                reload()
            }
        }

        override fun currentSortType(): SortType = sortType

        override fun showSortPopup(anchor: TextView) {

            // The popup lists the entries in this order, with TIME first.
            val sortTypeList = listOf(SortType.TIME, SortType.RANK)
            val resources = this@UserShowDetailFragment.resources

            PopupHelper.show(
                context = context!!,
                content = sortTypeList,
                item = { view, data, window ->

                    view.findViewById<TextView>(R.id.label).run {
                        text = this@UserShowDetailFragment.getString(data.labelResId)
                        // A 48dp end padding keeps each label clear of the popup's end edge.
                        val endPadding = resources.dpToPx(48)
                        setPaddingRelative(paddingStart, paddingTop, endPadding, paddingBottom)
                    }

                    view.onClick {
                        // The sort type and the anchor's label are updated before reload, so
                        // currentSortType already returns the new choice when the reload starts.
                        // The popup is closed last.
                        sortType = data

                        anchor.text = this@UserShowDetailFragment.getString(data.labelResId)
                        reload()
                        window.dismiss()
                    }
                },
                anchor = anchor,
                position = Gravity.BOTTOM or Gravity.START,
                popupAnchor = Gravity.START or Gravity.TOP,
                minWidth = resources.dpToPx(4)
            )

        }
    }

    /**
     * Both current and contract must be assigned before the delete confirmation fires. Reading
     * either one earlier throws UninitializedPropertyAccessException.
     */
    private inner class ViewHolder(val containerView: CommentView) {

        lateinit var current: CommentDisplay
        lateinit var contract: CommentView.CommentContract

        private inner class SnackbarMessageHandler : (String) -> Unit {
            override fun invoke(message: String) {
                containerView.showMessageSnackbar(message)
            }

            private fun CommentView.showMessageSnackbar(message: String) {
                showSnackbar(text = message)
            }
        }

        /**
         * Builds the request from the comment's app, goods and comment ids plus its reply id.
         * Callbacks arrive on the main thread, so they can touch views. On error the delete button
         * is reset so the user can try again. On success the contract is told by the comment's own
         * id, not the reply id.
         */
        private suspend fun deleteComment(comment: CommentDisplay) {
            val request =
                DeleteCommentRequest(
                    appId = comment.comment.appId,
                    goodsId = comment.comment.goodsId,
                    commentId = comment.comment.id,
                    replyId = comment.replyId
                )

            request.send(
                responseOnMain = true,
                error = { response ->
                    containerView.deleteButton.reset()
                    BuffActivity.toast(containerView.context, response.message, 1)
                },
                success = {
                    contract.onCommentDeleted(comment.comment.id)
                    BuffActivity.toast(
                        containerView.context,
                        this@UserShowDetailFragment.getString(R.string.comment_deleted),
                        1
                    )
                }
            )
        }

        private inner class ShowSnackbarAction : () -> Unit {
            override fun invoke() {
                showDeleteSnackbar()
            }

            private fun showDeleteSnackbar() {
                containerView.showSnackbar(text = this@UserShowDetailFragment.getString(R.string.comment_delete_hint))
            }
        }

        private inner class DeleteConfirmListener : (DialogInterface, Int) -> Unit {
            override fun invoke(dialog: DialogInterface, which: Int) {
                onConfirmDelete(dialog, which)
            }

            private fun onConfirmDelete(dialog: DialogInterface, which: Int) {
                // Starts the suspending delete from a plain dialog callback. The continuation
                // calls getOrThrow, so an exception from deleteComment is rethrown instead of
                // being dropped.
                suspend { deleteComment(current) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
            }
        }
    }

    /**
     * Forwards each preview button event to the fragment method of the same name, with the button
     * and the preview id.
     */
    private inner class PreviewActionCallback : PreviewButtonListener {
        override fun onPreviewPlay(view: ProgressButton, previewId: String) {
            this@UserShowDetailFragment.playPreview(previewId, view)
        }

        override fun onPreviewPause(view: ProgressButton, previewId: String) {
            this@UserShowDetailFragment.pausePreview(previewId, view)
        }

        override fun onPreviewResume(view: ProgressButton, previewId: String) {
            this@UserShowDetailFragment.resumePreview(previewId, view)
        }

        override fun onPreviewStop(view: ProgressButton, previewId: String) {
            this@UserShowDetailFragment.stopPreview(previewId, view)
        }

        override fun onPreviewFinish(view: ProgressButton, previewId: String) {
            this@UserShowDetailFragment.finishPreview(previewId, view)
        }

    }

    /**
     * After a load, marks the item with this id as reviewed before the page is updated.
     */
    private inner class DataLoadedHandler(val id: String) : (OkResult<*>) -> Unit {
        override fun invoke(result: OkResult<*>) {
            onDataLoaded(result)
        }

        private fun onDataLoaded(result: OkResult<*>) {
            ReviewModeSettings.markReviewed(id)
            updateAfterLoad()
        }
    }

    /**
     * Clears the pressed look of the given view when invoked.
     */
    private inner class ResetPressedAction(val view: View) : () -> Unit {
        override fun invoke() {
            resetPressedState()
        }

        private fun resetPressedState() {
            view.isPressed = false
        }
    }

    /**
     * Matches a reply whose own id equals the given reply id.
     */
    private class ReplyIdMatcher(val replyId: String) : (ReplyDisplay) -> Boolean {
        override fun invoke(replyDisplay: ReplyDisplay): Boolean {
            return replyDisplay.reply.id == replyId
        }
    }

    private object AlwaysTrueCommentPredicate :
        Function2<CommentDisplay, CommentDisplay, Boolean> {
        override fun invoke(cd1: CommentDisplay, cd2: CommentDisplay): Boolean {
            return true
        }
    }
}
