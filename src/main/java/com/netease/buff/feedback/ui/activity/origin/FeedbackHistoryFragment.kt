/*
 * Shows the user's feedback history as a paged list, with a submit button that either starts a new
 * feedback or warns about entries still waiting for a reply. performRequest fetches pages with
 * FeedbackListRequest, caches the server's end text, and pushes its announcement and empty text to
 * config and views. The list base class then calls onEmpty or onLoaded, which switch between the
 * empty-view button and the bottom bar button. Both buttons share one click listener. Submit and
 * detail screens are opened with request codes 1 and 2, and an OK result from either hides the bar
 * and reloads.
 */
package com.netease.buff.feedback.ui.activity.origin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.feedback.model.FeedbackEntry
import com.netease.buff.feedback.network.response.FeedbackListResponse
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.FeedbackHistoryItemBinding
import prompt.showPromptDialog
import listener.ClickListener
import notification.NotificationCenter
import app.paging.SelectionPolicy
import app.paging.PagingItemBinder
import request.FeedbackListRequest
import res.FeedbackIds
import res.FeedbackStrings
import res.FeedbackStyles
import app.endpoints.OkResult
import router.FeedbackRouter
import app.userinfo.config.FeedbackConfig
import ui.dialog.HighlightTextFormatter
import extensions.fitNavigationBar
import util.dpToPx
import extensions.hide
import util.layoutInflater
import views.makeInvisible
import extensions.resolveColor
import extensions.setOnClick
import extensions.show

class FeedbackHistoryFragment : ListFragment() {

    companion object {
        fun newInstance(args: FeedbackRouter.Args): BuffFragment {
            val fragment = FeedbackHistoryFragment::class.java.newInstance() as BuffFragment
            // Stores args under the same "_arg" key the args property reads back, so the fragment
            // must be created through this method.
            fragment.arguments = bundleOf("_arg" to args)
            return fragment
        }
    }

    override val hasToolbar: Boolean
        get() = true

    override val titleTextResId = FeedbackStrings.historyTitle

    override val emptyTextResId = FeedbackStrings.historyEmpty

    /**
     * Until the server sends its own end text, the footer under a finished list shows the same
     * text as the empty state.
     */
    override val endedTextResId = emptyTextResId

    val button by lazy {
        ProgressButton(ContextThemeWrapper(activity, FeedbackStyles.progressButton)).apply {
            text = getString(FeedbackStrings.submitFeedback)
            id = FeedbackIds.submitButton
        }
    }
    private val args by lazy { (arguments?.getSerializable("_arg") as? FeedbackRouter.Args)!! }

    private val requestParams by lazy { args.params }

    // Opens a new feedback when nothing is waiting for a reply, otherwise prompts about the pending ones
    private val actionClickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            val adapter = adapter
            // Only entries already loaded into the adapter are counted, and status[0] is the state
            // code compared with NO_REPLY's value.
            val data = adapter.dataItems().filterIsInstance<FeedbackEntry>().filter { it.status[0] == FeedbackEntry.State.NO_REPLY.value }
            val count = data.size
            // For example, one pending entry leads to a prompt whose confirm opens that entry's
            // detail, while three pending entries reach the else branch, where confirming only
            // closes the prompt.
            when {
                count == 0 -> {
                    // Request code 1 is matched in onActivityResult to reload after a successful
                    // submit.
                    FeedbackRouter.startFeedbackSubmit(this@FeedbackHistoryFragment, 1, requestParams)
                }

                count == 1 -> {
                    val entry = data[0]
                    PersistentConfig.appDataConfig.textConfig.feedbackPendingSingle.showPromptDialog(requireActivity(), onConfirm = {
                        FeedbackRouter.startFeedbackDetail(this@FeedbackHistoryFragment, 2, entry.id)
                    })
                }

                else -> {
                    PersistentConfig.appDataConfig.textConfig.feedbackPendingMultiple.showPromptDialog(requireActivity(), onConfirm = {})
                }
            }
        }
    }

    /**
     * Holds the end text from the latest successful page and stays null until one arrives.
     */
    private var endedTextCache: String? = null

    /**
     * Prefers the server's end text and falls back to the resource string.
     */
    override val endedTextUnfiltered: String
        get() = endedTextCache ?: getString(endedTextResId)

    /**
     * An empty list shows only the empty-view button, and reload hides it again.
     */
    override fun onEmpty() {
        super.onEmpty()
        viewSelectionBar.hide()
        viewEmptyButton.show()
    }

    /**
     * A loaded list shows the bar button instead and notifies NotificationCenter.
     */
    override fun onLoaded() {
        super.onLoaded()
        NotificationCenter.onFeedbackHistoryLoaded()
        viewEmptyButton.hide()
        viewSelectionBar.show()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): FeedbackEntryHolder {
        return FeedbackEntryHolder(FeedbackHistoryItemBinding.inflate(parent.layoutInflater, parent, false), this)
    }

    class FeedbackEntryHolder(
        private val binding: FeedbackHistoryItemBinding,
        launchable: ActivityLaunchable
    ) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<FeedbackEntry> {

        /**
         * Set on each bind2 call, so a reused holder's click listener always acts on the most
         * recently bound entry.
         */
        private lateinit var item: FeedbackEntry

        init {
            binding.root.setOnClick {
                // Clearing the flag on the entry itself keeps the badge hidden when this entry is
                // bound again after scrolling.
                item.hasUnread = false
                binding.badge.hide()
                FeedbackRouter.startFeedbackDetail(launchable, 2, item.id)
            }
        }

        override fun bind2(dataPosition: Int, item: FeedbackEntry) {
            this.item = item

            binding.content.text = HighlightTextFormatter.format(item.content)
            if (item.hasUnread) {
                binding.badge.show()
            } else {
                binding.badge.hide()
            }
            // Entry time is in seconds
            binding.time.text = HighlightTextFormatter.format(item.time * 1000, true, true, false)
            binding.status.text = item.status[1]
            // A server-supplied color string takes precedence; otherwise status[0] selects a
            // State, and codes that match none use UNKNOWN's color.
            if (item.statusColor == null) {
                val statusValue = item.status[0]
                val state = FeedbackEntry.State.values().firstOrNull { it.value == statusValue }
                    ?: FeedbackEntry.State.UNKNOWN
                binding.status.setTextColor(binding.root.resolveColor(state.colorResId))
            } else {
                binding.status.setTextColor(Color.parseColor(item.statusColor))
            }
        }
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return FeedbackListRequest(startPage, pageSize).execute().let { result ->
            if (result is OkResult) {
                val data = result.data as FeedbackListResponse
                // endedTextCache is set at once, while the config and view changes go through
                // launchOnUI.
                endedTextCache = data.info.endText
                launchOnUI {
                    // A null or blank announcement clears FeedbackConfig.announcement instead of
                    // keeping the previous one.
                    FeedbackConfig.announcement = data.info.announcement?.takeIf { !it.isBlank() }?.let {
                        NoteTextConfig(content = it, entry = data.info.announcementEntry)
                    }
                    viewEmptyView.setText(data.info.emptyText)
                }
            }
            result
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes 1 (submit) and 2 (detail) both reload on RESULT_OK, and the bar is hidden first
        // and reappears in onLoaded. Other result codes leave the list as it is.
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewSelectionBar.hide()
                    reload()
                }
            }

            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewSelectionBar.hide()
                    reload()
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The empty button stays hidden during a reload, and onEmpty shows it again if the list is
     * still empty.
     */
    override fun reload() {
        super.reload()
        viewEmptyButton.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewEmptyButton.apply {
            text = getString(FeedbackStrings.submitFeedback)
            setOnClickListener(actionClickListener)
        }
        // The bar stays hidden until the first page loads and onLoaded shows it.
        viewSelectionBar.makeInvisible()

        // Existing children are removed so the submit button is the bar's only content.
        viewSelectionBar.removeAllViews()
        val margin12 = resources.dpToPx(12)
        val margin16 = resources.dpToPx(16)

        // The button fills the bar's width, with 12dp vertical and 16dp horizontal margins.
        viewSelectionBar.addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin16, margin12, margin16, margin12)
        })
        viewSelectionBar.fitNavigationBar()

        // The bar button and the empty button share actionClickListener, so both follow the same
        // pending-reply check.
        button.setOnClickListener(actionClickListener)
    }
}
