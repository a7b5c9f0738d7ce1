/*
 * Shows a paged list of comments for one target, given by type and id from the router arguments,
 * with a sort chip, a count chip and an optional comment bar. Requests go through performRequest,
 * which wraps each response in CommentDisplayList; parseResponse then reads from it whether
 * commenting is allowed. Tapping the comment bar opens the editor activity, and onActivityResult
 * either clears the draft or keeps it in postEditorRecord, whose collector renders it back into
 * the bar. The receiver registered with CommentStore between onPostInitialize and onDestroyView
 * patches list items and the running count when comments or replies are added, changed or deleted
 * elsewhere.
 */
package com.netease.buff.comment_reply.ui.activity

import androidx.lifecycle.lifecycleScope
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.CommentEditor
import com.netease.buff.comment_reply.model.CommentPicture
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.comment_reply.network.response.CommentDisplayList
import com.netease.buff.comment_reply.network.response.CommentsResponse
import com.netease.buff.comment_reply.ui.view.CommentEditorView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.SellOrder
import com.netease.buff.rating.RatingHelper
import comment.CommentsRequest
import app.drawable2.ShadowDrawable
import com.netease.buff.comment_reply.model.CommentEditorState as PostEditorRecord
import app.endpoints.OkResult
import util.appendText
import extensions.color
import extensions.dimen
import extensions.dp
import extensions.hide
import extensions.getDrawableCompat
import extensions.runDelayed
import extensions.setDebouncedClickListener
import extensions.setPaddings
import extensions.setVisible
import extensions.show
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.paging.SelectionPolicy
import app.ui2.PopupHelper
import com.netease.buff.R
import router.CommentRouter
import router.CommentAndReplyRouter
import app.common.ui.CommentStore
import util.CoroutineUtils
import commentview.CommentView
import ui.dialog.HighlightTextFormatter

/**
 * List fragment for one comment target; the sort and count chips live in the search bar container
 * and the comment editor lives in the bottom bar.
 */
@Keep
class CommentsFragment: ListFragment() {

    /**
     * Implemented by contract and handed to every CommentHolder, so a holder can report a deletion
     * back to the list.
     */
    interface CommentRemoveListener {
        fun onCommentDeleted(id: String)
    }

    companion object {

        /**
         * Request code for the editor activity; onActivityResult ignores results with any other
         * code.
         */
        private const val ACTIVITY_COMMENT = 1

        /**
         * Used instead of 60 when a jump target is given; onLoaded only searches items already
         * loaded, so a larger page widens that search.
         */
        private const val EXPAND_PAGE_SIZE = 200

    }

    override val titleTextResId = R.string.comment_reply__product_comments_title

    override val emptyTextResId = R.string.comment_reply__no_data

    override val endedTextResId = R.string.comment_reply__has_no_more_data

    override val endedFilteredTextResId = endedTextResId

    /**
     * Only the video and match-rating modes are shown outside a pager.
     */
    override val inPager: Boolean by lazy { mode != CommentRouter.Mode.FROM_VIDEO && mode != CommentRouter.Mode.FROM_MATCH_RATING }

    override val hasNavBar: Boolean by lazy { showCommentEditor }

    override val showSelectionBar: Boolean by lazy { showCommentEditor }

    /**
     * Reading this also copies args.jumpId into jumpCommentId, so jumpCommentId stays null until
     * the base class first asks for the page size.
     */
    override val basePageSize: Int by lazy {
        jumpCommentId = args.jumpId
        if (jumpCommentId != null) EXPAND_PAGE_SIZE else 60
    }

    /**
     * No bottom space when there is no comment bar; null leaves the spacing to the base class.
     */
    override val bottomSpaceOverride: Int? by lazy {
        if (showCommentEditor) null else 0
    }

    /**
     * The arguments must hold a CommentRouter.Args under "_arg"; otherwise the !! throws on first
     * use.
     */
    private val args: CommentRouter.Args by lazy { (arguments?.getSerializable("_arg") as? CommentRouter.Args)!! }
    private val type by lazy { args.type }
    private val id by lazy { args.id }
    private val mode by lazy { args.mode }
    private val allowAddSellOrder by lazy { args.allowAddSellOrder }
    /**
     * Cleared after the first onLoaded, so the jump and highlight happen at most once.
     */
    private var jumpCommentId: String? = null

    /**
     * Current draft of the comment bar; replaced from onActivityResult and rendered by the
     * collector in onPostInitialize.
     */
    private val postEditorRecord = MutableStateFlow(PostEditorRecord())
    /**
     * Holds a draft that comes back before the fragment is initialized; initSelectionBar moves it
     * into postEditorRecord and empties these fields.
     */
    private var initCommentEditText: String = ""
    private var initPictureList: List<CommentPicture> = listOf()
    private var initSellOrders: List<SellOrder> = listOf()

    private val commentRatingArgs by lazy { args.ratingArgs }

    internal var editorView: CommentEditorView? = null

    /** The comments loaded so far (every item of this list is one). */
    private val commentItems: List<CommentDisplay>
        get() = adapter.items.filterIsInstance<CommentDisplay>()

    /**
     * Taken from every response page and passed on to the editor.
     */
    private var originPosterId: String? = null

    /**
     * Kept with offsetListener so the listener can be removed before a new one is added and in
     * onDestroyView.
     */
    private var offsetAppBar: AppBarLayout? = null

    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    // Keeps the comment bar in place while the app bar scrolls away.
    private fun fixedCommentViewAtBottom() {
        // Does nothing unless the args ask for a bottom-fixed bar and the activity has an app bar
        // with the given id.
        if (!args.isBottomFixed) return
        val decorView = activity.window.decorView
        val appbarLayout = decorView.findViewById<AppBarLayout>(args.appBarId) ?: return
        // Raises the bar above its siblings so the list does not draw over it.
        commentBarContainer?.bringToFront()
        // Removes any listener from an earlier call, so repeated calls never stack listeners.
        offsetListener?.let { offsetAppBar?.removeOnOffsetChangedListener(it) }
        val listener = AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            val totalScrollRange = layout.totalScrollRange
            // With a scroll range of 200 px, an offset of 0 gives translationY -200 and a fully
            // collapsed offset of -200 gives 0, so the bar moves with the app bar and stays at the
            // same spot on screen.
            commentBarContainer?.translationY = (-totalScrollRange - verticalOffset).toFloat()
        }
        offsetAppBar = appbarLayout
        offsetListener = listener
        appbarLayout.addOnOffsetChangedListener(listener)
    }

    /**
     * Chip showing the current sort order; updateOrderText sets its text and a tap opens the order
     * popup.
     */
    private val orderView by lazy {
        TextView(context).apply {
            val res = resources
            val horizontal = res.dp(12)
            val vertical = res.dp(6)
            setPaddingRelative(horizontal, vertical, horizontal, vertical)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_arrow, 0)
            setTextColor(this@CommentsFragment.color(R.color.text_secondary))
            textSize = 12f
            background = getDrawableCompat(R.drawable.bg_search_bar_chip)
            setDebouncedClickListener {
                showOrderSelector()
            }
        }
    }

    /**
     * Chip showing the comment total; its text is only set by populateCount.
     */
    private val commentCountView by lazy {
        TextView(context).apply {
            val res = resources
            val horizontal = res.dp(15)
            val vertical = res.dp(6)
            setPaddingRelative(horizontal, vertical, horizontal, vertical)
            setTextColor(this@CommentsFragment.color(R.color.text_secondary))
            textSize = 12f
            background = getDrawableCompat(R.drawable.bg_search_bar_chip)
        }
    }

    /**
     * The sticky bottom bar when the bar is bottom-fixed, otherwise the base class selection bar.
     */
    private val commentBarContainer: ViewGroup?
        get() = if (args.isBottomFixed) viewStickyBottomBar else viewSelectionBar

    /**
     * The comment bar exists in every mode except FROM_ARTICLE.
     */
    private val showCommentEditor: Boolean
        get() = mode != CommentRouter.Mode.FROM_ARTICLE

    /**
     * Null until the first page arrives or the user picks an order; sent with every request.
     */
    internal var sortOrder: CommentsRequest.SortOrder? = null

    /**
     * Updated from each parsed response and read by updateCommentBarVisibility after a load.
     */
    private var allowComment = false

    /**
     * Places the order chip on the right and the count chip on the left, then hides both until the
     * first page shows comments.
     */
    override fun initSearchBar() {
        viewSearchBarContainer.removeAllViews()
        viewSearchBarContainer.addView(orderView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
        viewSearchBarContainer.addView(commentCountView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT))
        showViewSearchBar(false)
        fixedCommentViewAtBottom()
    }

    /**
     * The cast holds because performRequest wraps every successful response in CommentDisplayList.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        allowComment = (result.data as CommentDisplayList).resp.data.commentState
        return super.parseResponse(result)
    }

    /**
     * Builds the comment bar; it stays hidden until onLoaded or onEmpty checks allowComment.
     */
    override fun initSelectionBar() {
        if (!showCommentEditor) {
            return
        }
        editorView = CommentEditorView(viewListPageRoot.context)
        val commentContainer: ViewGroup = commentBarContainer ?: return
        commentContainer.removeAllViews()
        commentContainer.addView(editorView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val bgColor = this@CommentsFragment.color(R.color.background)
        val shadowColor = this@CommentsFragment.dimen(R.dimen.shadow_size)
        commentContainer.background = ShadowDrawable(bgColor, shadowColor, false)
        // Opens the editor seeded with the current draft; the result comes back under
        // ACTIVITY_COMMENT.
        editorView?.setDebouncedClickListener {
            val record = postEditorRecord.value
            CommentRouter.openEditor(
                this, ACTIVITY_COMMENT, CommentAndReplyRouter.PostType.COMMENT.value, type = type.value, targetId = id,
                commentText = record.text,
                pictureList = CommentPicture.toJson(record.pictures),
                allowAddSellOrder = allowAddSellOrder,
                sellOrders = CommentActivity.encodeSellOrders(record.sellOrders),
                originPosterId = originPosterId,
                ratingArgs = commentRatingArgs
            )
        }
        // Applies a draft stored before initialization once, then clears it so it cannot be
        // applied again.
        if (initCommentEditText.isNotBlank() || initPictureList.isNotEmpty() || initSellOrders.isNotEmpty()) {
            postEditorRecord.value = PostEditorRecord(initCommentEditText, initPictureList, initSellOrders)
            initCommentEditText = ""
            initPictureList = listOf()
            initSellOrders = listOf()
        }
        commentBarContainer?.let { it.hide() }
    }

    /**
     * A posted comment clears the draft; an unposted one is kept, either directly or in the init
     * fields if the views are not ready.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_COMMENT && data != null) {
            val editor = CommentActivity.editorFromResult(data) as CommentEditor
            if (editor.posted != null) {
                postEditorRecord.value = PostEditorRecord()
            } else {
                if (initialized) {
                    postEditorRecord.value = PostEditorRecord(editor.content, editor.pictures, editor.sellOrders)
                } else {
                    initCommentEditText = editor.content
                    initPictureList = editor.pictures
                    initSellOrders = editor.sellOrders
                }
            }
        }
        // The base class still gets every result, including ones handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        if (mode == CommentRouter.Mode.FROM_VIDEO) {
            viewRefreshView.isEnabled = false
        }
        // Paired with the unregister in onDestroyView.
        CommentStore.register(receiver)

        launchOnUI {
            // Renders the draft as its text followed by one bracketed label per picture, so "nice"
            // with pictures labelled A and B reads "nice[A][B]".
            postEditorRecord.collect { record ->
                val viewText = editorView?.viewText
                if (viewText != null) {
                    viewText.text = SpannableStringBuilder().apply {
                        appendText(record.text)
                        record.pictures.forEach {
                            appendText("[${it.label}]")
                        }
                    }
                }
            }
        }

        // In match-rating mode, drops the bottom padding before the first draw and starts tracking
        // light-up events.
        if (mode == CommentRouter.Mode.FROM_MATCH_RATING) {
            viewListPageRoot.doOnPreDraw {
                viewListPageRoot.setPaddings(null, 0)
            }
            observableStartLightUpEvent()
        }

    }

    override fun onReResume() {
        super.onReResume()
        // Rebinds every row on return, as data may have changed while the fragment was away.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before the base class sets up the view.
        view.fitsSystemWindows = false
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Removing the app bar listener here keeps it from moving a bar that no longer belongs to a
     * live view.
     */
    override fun onDestroyView() {
        CommentStore.unregister(receiver)
        offsetListener?.let { offsetAppBar?.removeOnOffsetChangedListener(it) }
        offsetListener = null
        offsetAppBar = null
        super.onDestroyView()
    }

    override fun onEmpty() {
        super.onEmpty()
        updateCommentBarVisibility()
    }

    /**
     * Runs after each load; the jump search below only looks at items loaded so far.
     */
    override fun onLoaded() {
        super.onLoaded()
        updateCommentBarVisibility()
        if (jumpCommentId != null) {
            // list position of the comment to jump to, counted from 0
            var index = -1
            commentItems.forEachIndexed { i, display ->
                if (jumpCommentId == display.comment.id) {
                    index = i
                }
            }
            // Index -1 means the comment was not found. If ids repeat, the last match wins.
            if (index >= 0) {
                (layoutManager as? LinearLayoutManager)?.scrollToPosition(index)
                // Posted so the row exists after the scroll lays it out; it is then shown pressed
                // for 500 ms as a highlight.
                viewList.post {
                    val view = viewList.findViewHolderForAdapterPosition(index)?.itemView
                    view?.isPressed = true
                    if (view != null) {
                        view.runDelayed(500L) {
                            view.isPressed = false
                        }
                    }
                }
            }
            // Cleared whether or not the comment was found, so later pages never jump.
            jumpCommentId = null
        } else {
            jumpCommentId = null
        }
    }

    private fun showViewSearchBar(show: Boolean) {
        viewSearchBarContainer.setVisible(show)
    }

    private fun updateCommentBarVisibility() {
        // The bar is shown only when this mode has an editor and the last response allowed
        // commenting.
        if (showCommentEditor && allowComment) {
            commentBarContainer?.show()
        } else {
            commentBarContainer?.hide()
        }
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return CommentsRequest(
            type, id, startPage, pageSize, sortOrder, ratingKey = commentRatingArgs?.key
        ).execute().let {
            when (it) {
                is OkResult<*> -> {
                    // Only the first page sets the sort order and chip visibility, on the UI
                    // thread; a sort key matching no SortOrder falls back to RANK.
                    if (startPage == 1) launchOnUI {
                        sortOrder = CommentsRequest.SortOrder.values().find { order ->
                            order.value == (it.data as CommentsResponse).data.sortKey
                        } ?: CommentsRequest.SortOrder.RANK

                        // The chips appear only when the first page has at least one comment.
                        showViewSearchBar(sortOrder != null && (it.data as CommentsResponse).data.comments?.isNotEmpty() == true)
                        updateOrderText()
                    }
                    // Each page overwrites the poster id, so the latest page's value wins.
                    originPosterId = (it.data as CommentsResponse).data.originPosterId
                    // Without rating args, light-up is shown.
                    val showLightUp = commentRatingArgs?.showLightUp ?: true
                    // The MATCH_RATING flag and light-up choice are fixed into the list here;
                    // error results pass through unchanged.
                    OkResult(CommentDisplayList((it.data as CommentsResponse), type == CommentRouter.TargetType.MATCH_RATING, showLightUp))
                }
                is MessageResult -> it
            }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): CommentHolder {
        // Each holder gets contract, not the policy passed in, so deletions from a row reach this
        // fragment.
        return CommentHolder(CommentView(parent.context, allowAddSellOrder = allowAddSellOrder), contract)
    }

    private fun populateCount(count: Long) {
        commentCountView.text = activity.resources.getString(R.string.comment_reply__trade_listing_order_count, HighlightTextFormatter.formatCount(count))
    }

    /**
     * Offers TIME and RANK; picking a different order reloads the list, while picking the current
     * one only closes the popup.
     */
    private fun showOrderSelector() {
        val res = resources
        PopupHelper.showPopup(requireContext(), items = listOf(CommentsRequest.SortOrder.TIME, CommentsRequest.SortOrder.RANK), bindItemView = { view, data, window ->
            val labelView = view.findViewById<TextView>(R.id.popupItemText)
            labelView.text = getString(data.titleRes)
            val horizontal = res.dp(48)
            labelView.setPaddingRelative(labelView.paddingStart, labelView.paddingTop, horizontal, labelView.paddingBottom)
            view.setDebouncedClickListener {
                if (sortOrder != data) {
                    sortOrder = data
                    updateOrderText()
                    reload()
                }
                window.dismiss()
            }
        }, anchor = orderView, popupLayoutResId = R.layout.popup_filter_item, gravity = Gravity.START or Gravity.BOTTOM, anchorGravity = Gravity.START or Gravity.TOP, xOff = res.dp(4))
    }

    internal fun updateOrderText() {
        // No-op until an order is known.
        val sortOrder = sortOrder ?: return
        orderView.text = getString(sortOrder.titleRes)
    }

    /**
     * Removes a deleted row; an emptied list is reloaded so the empty state comes from the server.
     */
    private val contract = object : CommentRemoveListener {
        override fun onCommentDeleted(id: String) {
            adapter.removeItem(id)
            if (adapter.isEmpty) {
                reload()
            }
        }
    }

    /**
     * Running total shown in the count chip; onCommentCountChanged sets it and the add and delete
     * events adjust it, never below 0.
     */
    private var count = 0L

    /**
     * Ids already subtracted from count, so a repeated delete event for the same comment lowers it
     * only once.
     */
    private val deletedIds = mutableSetOf<String>()

    /**
     * Ids already added to count, so a repeated add event for the same comment raises it only
     * once.
     */
    private val knownCommentIds = mutableSetOf<String>()

    /**
     * Keeps the list and count in step with comment and reply events from CommentStore while the
     * view exists.
     */
    private val receiver = object : CommentStore.Listener {

        // True for an exact type match; a MATCH target also accepts any rating type.
        private fun matchesTarget(targetType: String?): Boolean {
            if (targetType == type.value) {
                return true
            } else {
                return type == CommentRouter.TargetType.MATCH && RatingHelper.isRatingType(targetType)
            }
        }

        override fun onCommentAdded(comment: CommentDisplay) {
            super.onCommentAdded(comment)
            // Rating comments on this fragment's own rating type never show light-up.
            if (type == CommentRouter.TargetType.MATCH_RATING && type.value == comment.comment.parentType) {
                comment.relatedRatingInfo?.showLightUp = false
            }

            if (matchesTarget(comment.comment.parentType) && comment.comment.parentId == id) {
                // An empty list is reloaded instead of inserted into; otherwise the comment is
                // added and the list scrolls to the top after 100 ms.
                if (adapter.itemCount == 0) {
                    reload()
                } else {
                    adapter.addItem(comment)
                    lifecycleScope.launch {
                        CoroutineUtils.delay(100L)
                        viewList.scrollToPosition(0)
                    }
                }
                viewEmptyView.hide()
                if (comment.comment.id !in knownCommentIds) {
                    count += 1
                    knownCommentIds.add(comment.comment.id)
                    populateCount(count)
                }
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            // Each reply is also counted in count, matching the delete path that subtracts a
            // comment's replies.
            val commentId = reply.reply.commentId
            // update comment reply count
            var shouldNotifyChange = false
            commentItems.forEach {
                if (it.comment.id == commentId) {
                    it.replies.add(reply)
                    it.replies = it.replies
                    shouldNotifyChange = true
                    it.updateReplyCount(1)
                }
            }
            if (shouldNotifyChange) {
                adapter.notifyDataSetChanged()
            }
            // update comment count
            if (matchesTarget(reply.targetType) && reply.targetId == id) {
                count += 1
                populateCount(count)
            }
        }

        // Replaces the loaded comment with the same id; ids not loaded are ignored.
        override fun onCommentChanged(comment: CommentDisplay) {
            if (matchesTarget(comment.comment.parentType) && comment.comment.parentId == id) {
                val index = commentItems.indexOfFirst { it.comment.id == comment.comment.id }
                if (index < 0) {
                    return
                }
                adapter.replaceAll(commentItems.toMutableList<Any>().also { it[index] = comment }) { _, _ -> true }
            }
        }

        // Takes the store's total as the new count, but only for an exact type match, not the
        // wider matchesTarget rule.
        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            super.onCommentCountChanged(targetType, targetId, count)
            if (targetType == type.value && targetId == id) {
                this@CommentsFragment.count = count
                populateCount(count)
            }
        }

        // The row is removed for any target, but count only changes for this target.
        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            adapter.removeItem(id)
            if (adapter.isEmpty) {
                reload()
            }
            when {
                matchesTarget(targetType) && targetId == this@CommentsFragment.id -> {
                    if (id in deletedIds) {
                        return
                    }
                    deletedIds.add(id)
                    // A comment counts along with its replies: count 10, deleting a comment with 3
                    // replies gives 6.
                    count = maxOf(0L, count - 1 - replyCount)
                    populateCount(count)
                }
            }
        }

        // Removes the reply from any loaded comment holding that id, regardless of commentId.
        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            var shouldNotifyChange = false
            commentItems.forEach {
                if (it.replies.removeAll { reply -> reply.reply.id == replyId }) {
                    it.updateReplyCount(-1)
                    shouldNotifyChange = true
                }
            }
            if (shouldNotifyChange) {
                adapter.notifyDataSetChanged()
            }
            if (matchesTarget(targetType) && targetId == id) {
                count = maxOf(0L, count - 1)
                populateCount(count)
            }
        }

        // Swaps in the changed reply inside its parent comment; unknown replies are ignored.
        override fun onReplyChanged(reply: ReplyDisplay) {
            var shouldNotifyChange = false
            commentItems.forEach {
                if (it.comment.id == reply.reply.commentId) {
                    it.replies.let {
                        val index = it.indexOfFirst { it.reply.id == reply.reply.id }
                        if (index >= 0) {
                            shouldNotifyChange = true
                            it[index] = reply
                        }
                    }
                }
            }
            if (shouldNotifyChange) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Subscribes only when rating args carry a key; runs in coroutineScope.
     */
    private fun observableStartLightUpEvent() {
        commentRatingArgs?.key?.let { ratingKey ->
            val userId = PersistentConfig.user?.id
            val oldKey = RatingHelper.keyOf(id, ratingKey)
            RatingHelper.flow().onEach { event ->
                var index = 0
                commentItems.forEach { comment ->
                    if (oldKey == event.key && comment.comment.author.id == userId) {
                        comment.userRating = event.lightUp
                        val adapterView = binding?.list
                        val hold = adapterView?.findViewHolderForAdapterPosition(index)
                        ((hold as? CommentHolder))?.updateLightUp(event.lightUp)
                    }
                    // The index counts positions in commentItems and is used as the adapter
                    // position to find the visible holder.
                    index += 1
                }

            }.launchIn(coroutineScope)
        }
    }
}
