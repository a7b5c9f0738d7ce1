/*
 * Shows one contract in a tabbed pager: a detail page and, when comments are enabled in the
 * arguments, a comment list whose tab label shows a live count. Both pages are built lazily and
 * reuse fragments the child fragment manager restored, matched by pager tag. onLazyInit styles the
 * tabs, asks for the comment list and registers a CommentStore listener, which onDestroyView
 * removes again. The listener keeps a running total for this contract and pushes it into the tab
 * label through applyCommentCount.
 */
package com.netease.buff.brameDorContract.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.ui.CommentStore
import router.CommentRouter
import com.netease.buff.R
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.BaseFragment
import com.netease.buff.tradeUpContract.ui.detail.BrameDorContractDetailFragment
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.widget.view.TabItemView
import comment.CommentsRequest
import features.AppFeatureFlags
import delegates.fragmentLazy
import extensions.gone
import extensions.pagerFragmentTag
import extensions.visible
import ui.dialog.HighlightTextFormatter

class BrameDorContractDetailContainerFragment : AbstractTabsFragment() {

    /**
     * Read from arguments written by newInstance, so these keys must stay in step with that
     * method.
     */
    private val contractId by lazy { requireArguments().getString("id")!! }
    private val userId by lazy { requireArguments().getString("user_id")!! }
    /**
     * Null when newInstance was given no history id, because that key is then never written.
     */
    private val contractHistoryId by lazy { requireArguments().getString("history_id") }
    private val showComment by lazy { requireArguments().getBoolean("show_comment") }
    private val showUpAndDown by lazy { requireArguments().getBoolean("show_up_and_down") }
    private val showBottomBar by lazy { requireArguments().getBoolean("show_bottom_bar") }
    private var iconMode = 0

    /**
     * Last count published by the listener; renderTabText reads it for the comment tab.
     */
    private var commentCount = 0L

    // Reuses the page fragment already restored by the pager, if there is one.
    private val detailPage by fragmentLazy {
        val title = getString(R.string.contract_tab)
        // The tag id must match the TabPage id below (0L here, 1L for comments), or a restored
        // fragment is not found and a duplicate page is created.
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(R.id.viewPager, 0L))
            as BrameDorContractDetailFragment?
            ?: BrameDorContractDetailFragment.newInstance(
                contractId,
                contractHistoryId,
                showUpAndDown,
                showBottomBar
            )
        TabPage(fragment, title, 0L)
    }
    /**
     * Only added to the pager when showComment is true, so this lazy is never touched otherwise.
     */
    private val commentPage by fragmentLazy {
        val title = getString(R.string.comments_tab)
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(R.id.viewPager, 1L))
            as BaseFragment?
            ?: CommentRouter.createCommentList(
                CommentRouter.TargetType.CONTRACT,
                contractId,
            ) as BaseFragment
        TabPage(fragment, title, 1L)
    }

    /**
     * Counts comments and replies for this contract only; events for any other target type or id
     * are ignored.
     */
    private val commentListener = object : CommentStore.Listener {
        private var total = 0L
        // Ids already subtracted, so a delete event for the same comment arriving twice lowers the
        // total once.
        private val removedIds = mutableSetOf<String>()
        // Ids already added, so a repeated add event for the same comment raises the total once.
        private val countedIds = mutableSetOf<String>()
        private fun publishCount(value: Long) = applyCommentCount(value)

        override fun onCommentAdded(comment: CommentDisplay) {
            if (comment.comment.targetType == CommentRouter.TargetType.CONTRACT.value &&
                comment.comment.targetId == contractId &&
                !countedIds.contains(comment.comment.id)
            ) {
                total++
                countedIds.add(comment.comment.id)
                publishCount(total)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            super.onReplyAdded(reply)
            if (reply.targetType == CommentRouter.TargetType.CONTRACT.value && reply.targetId == contractId) {
                total++
                publishCount(total)
            }
        }

        // Replaces the running total with the store's absolute count; later add and delete events
        // adjust from this value.
        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            if (targetType == CommentRouter.TargetType.CONTRACT.value && targetId == contractId) {
                total = count
                publishCount(total)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            if (targetType == CommentRouter.TargetType.CONTRACT.value && targetId == contractId &&
                !removedIds.contains(id)
            ) {
                removedIds.add(id)
                // A deleted comment takes its replies with it, for example total 5, a comment with
                // 2 replies removed gives 5 - 1 - 2 = 2; the floor of 0 stops the label from going
                // negative.
                total = (total - 1 - replyCount).coerceAtLeast(0)
                publishCount(total)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            super.onReplyDeleted(targetType, targetId, commentId, replyId)
            if (targetType == CommentRouter.TargetType.CONTRACT.value && targetId == contractId) {
                // Drops one for the reply, never below zero.
                total = (total - 1).coerceAtLeast(0)
                publishCount(total)
            }
        }
    }

    /**
     * Stores the count, then redraws every tab label so the comment tab picks up the new value.
     */
    private fun applyCommentCount(count: Long) {
        commentCount = count
        (0 until viewTabs.childCount).forEach { renderTabText(it, viewTabs.itemViewAt(it)) }
    }

    /**
     * Order matters: the detail page must be index 0 and comments index 1, matching the pager tag
     * ids and the positions renderTabText handles.
     */
    override fun createOrFindPagesInfo(): List<TabPage> {
        return mutableListOf<TabPage>().apply {
            add(detailPage)
            if (showComment) {
                add(commentPage)
            }
        }
    }

    override val toolbarIconMode: Int
        get() = iconMode

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set before calling super so the base class sees it while building the view.
        lazyInit = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        CommentStore.unregister(commentListener)
        super.onDestroyView()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        viewTabs.showStripe = true
        viewTabs.scale = 1.0f
        viewTabs.textSize = 13f
        viewTabs.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Reassigning the same params object makes the view request a new layout, so the width
        // change takes effect.
        viewTabs.layoutParams = viewTabs.layoutParams
        // With comments off there is only the detail page, so the tab toolbar is hidden.
        if (createOrFindPagesInfo().size == 1) {
            viewToolbar.gone()
        } else {
            viewToolbar.visible()
        }
        viewToolbar.statusBar = false
        viewToolbar.setIcon(0)
        if (AppFeatureFlags.isCommentEnabled() && showComment) {
            // Runs off the main thread; its result is not used here, and the tab count only
            // changes through the listener registered below.
            launchOnWorkers {
                CommentsRequest(
                    CommentRouter.TargetType.CONTRACT,
                    contractId,
                    1,
                    1
                ).execute()
            }
        }
        // Paired with unregister in onDestroyView so the listener does not keep updating tabs
        // after the view is gone.
        CommentStore.register(commentListener)
    }

    override fun renderTabText(pos: Int, view: TabItemView) {
        return when (pos) {
            0 -> {
                view.textView.text = adapter.pages[pos].title
            }
            1 -> {
                // A count of 0 shows the empty label instead of a formatted number.
                view.textView.text = if (commentCount > 0) {
                    String.format(resources.getString(R.string.comments_count), HighlightTextFormatter.formatCount(commentCount))
                } else {
                    getString(R.string.comments_empty)
                }
            }
            else -> throw IllegalArgumentException()
        }
    }

    companion object {
        fun newInstance(contractId: String, contractHistoryId: String?, userId: String?, showComment: Boolean, showUpAndDown: Boolean, showBottomBar: Boolean): BrameDorContractDetailContainerFragment {
            return BrameDorContractDetailContainerFragment().apply {
                arguments = Bundle().apply {
                    putString("id", contractId)
                    putString("user_id", userId)
                    // Skipped when null, so the history id read in the fragment comes back null.
                    if (contractHistoryId != null) putString("history_id", contractHistoryId)
                    putBoolean("show_comment", showComment)
                    putBoolean("show_up_and_down", showUpAndDown)
                    putBoolean("show_bottom_bar", showBottomBar)
                }
            }
        }
    }
}
