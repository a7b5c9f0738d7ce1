/*
 * Shows one user show as a list whose header row is the show itself and whose data rows are its
 * comments, with a comment editor in the bottom bar. performRequest first fetches the show detail
 * whenever none is held and binds the toolbar actions through bindUserShowItem, then fetches a
 * page of comments in the current sort order. Listeners registered with the comment store, the
 * user show operator and the bookmark manager keep rows, counts and the favorite icon in step with
 * changes made elsewhere, and onDestroyView removes them. Results of the edit and comment screens
 * come back through onActivityResult, and once the show was edited, leaving returns it as JSON
 * under the extra "u".
 */
package com.netease.buff.usershow.detail

import app.bookmarks.BookmarkTargetType
import app.like.FollowManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import browsing.BrowsingHistoryRequest
import browsingmodel.BrowsingType
import com.android.volley.VolleyError
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.CommentEditor
import com.netease.buff.comment_reply.model.CommentPicture
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.comment_reply.network.response.CommentListResponse
import com.netease.buff.comment_reply.ui.activity.CommentActivity
import com.netease.buff.comment_reply.ui.view.CommentEditorView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.R
import com.netease.buff.usershow.modify.UserShowModifyActivity
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.netease.buff.usershow.ui.UserShowListHeaderView
import com.netease.buff.widget.adapter.paging.FooterView
import com.netease.ps.sly.candy.view.ProgressButton
import comment.CommentsRequest
import com.netease.buff.comment_reply.model.CommentDraft
import app.common.ui.CommentStore as CommentManager
import router.CommentRouter
import router.CommentAndReplyRouter
import commentview.CommentView
import androidx.appcompat.app.AlertDialog
import ui.dialog.FormEncoder as JsonIO
import app.drawable2.ShadowDrawable as BarBackgroundDrawable
import app.drawable2.ParticleDrawable as FavoriteDrawable
import util.clicked
import util.dimenPx
import util.dp2px
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.invisible
import extensions.launchOnViewScope
import extensions.runAfter
import extensions.setBackgroundCompat
import extensions.show
import extensions.withUI
import bookmark.BookmarkListener as FavoriteListener
import bookmark.BookmarkManager
import kotlinx.coroutines.flow.MutableStateFlow
import paging.HolderContract
import paging.ListHeaderHolder
import paging.ListHolder
import report.ReportHelper
import app.endpoints.OkResult as OK
import app.endpoints.OkResult
import app.account.AccountManager as Session
import usershowapi.UserShowDetailRequest
import usershowops.UserShowOperator
import app.usershow.list.UserShowListViewHolder as UserShowViewHolder
import com.netease.buff.usershow.PreviewButtonListener
import viewbinding.viewLifecycleLazy

/**
 * The adapter holds one header row at position 0 followed by the comments, so a comment at data
 * index i sits at adapter position i + 1.
 */
class UserShowDetailFragment : ListFragment() {

    /** The list's items: every item of this list is a comment. */
    @Suppress("UNCHECKED_CAST")
    private val commentItems: List<CommentDisplay> get() = adapter.items as List<CommentDisplay>

    companion object {

        // Request code for the edit screen; onActivityResult merges the returned goods and
        // description.
        private const val ADDITIONALLY_REQUEST_CODE = 0

        // Request code for the comment editor screen; onActivityResult restores an unsent draft
        // from its result.
        private const val PREVIEWED_REQUEST_CODE = 1

        // Reads the show written by newInstance under "userShowItem"; returns null when the
        // arguments or that key are missing.
        fun fromArguments(arguments: Bundle?): DisplayUserShowItem? {
            val json = arguments?.getString("userShowItem") ?: return null
            return JsonIO.fromJson(json, DisplayUserShowItem::class.java)
        }

        // Reads the extra "u", the same key under which this fragment returns an edited show to
        // the caller.
        fun fromIntent(intent: Intent): DisplayUserShowItem? {
            val json = intent.getStringExtra("u") ?: return null
            return JsonIO.parser.parse(json, DisplayUserShowItem::class.java, false, false)
        }

        // previewId and gameId are always stored and are read later with non-null assertions;
        // jumpCommentId and the show are stored only when non-null, the show as JSON.
        fun newInstance(previewId: String, gameId: String, userShowItem: DisplayUserShowItem?, jumpCommentId: String?): UserShowDetailFragment {
            return UserShowDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("previewId", previewId)
                    putString("gameId", gameId)
                    jumpCommentId?.also { putString("jumpCommentId", it) }
                    userShowItem?.also {
                        putString("userShowItem", JsonIO.toJson(it, DisplayUserShowItem::class.java))
                    }
                }
            }
        }
    }

    override val titleTextResId: Int = R.string.userShow_detail_title
    override val emptyTextResId: Int = R.string.userShow_comments_empty

    override val endedTextResId: Int = R.string.userShow_comments_ended
    override val endedFilteredTextResId: Int = R.string.userShow_comments_ended
    override val listDividerMargins: Boolean = false
    override val hasToolbar = true
    override val showGameSwitcher = false

    /**
     * Throws on first read if the fragment was created without this argument.
     */
    private val previewId: String by lazy { arguments?.getString("previewId")!! }
    private val gameId: String by lazy { arguments?.getString("gameId")!! }

    /**
     * Null means the show is not loaded; performRequest fetches it whenever it is null, and
     * onLoggedIn and onCommentDeleted clear it to force a fresh fetch.
     */
    private var userShowItem: DisplayUserShowItem? = null

    // A larger first page when the page is opened to jump to a given comment
    override val basePageSize: Int by lazy {
        // Reading basePageSize also sets jumpCommentId as a side effect, so the jump target exists
        // only after this first read; with a target 200 comments are requested, otherwise 60.
        jumpCommentId = arguments?.getString("jumpCommentId")
        if (jumpCommentId != null) 200 else 60
    }

    /**
     * Never reassigned in this class, so it is 0 wherever it is passed below.
     */
    private var pageSize = 0

    override val bottomSpaceOverride: Int? by lazy { resources.dp2px(20) }

    /**
     * Starts hidden; onEmpty and onLoaded show it and onLoadFailure hides it again.
     */
    override val header: UserShowListHeaderView by lazy {
        UserShowListHeaderView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isClickable = false
            hide()
        }
    }

    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        // Position 1 is the first comment, directly under the header, so no divider is drawn
        // between them.
        return if (position == 1) {
            false
        } else {
            super.allowDividerAtAdapterPosition(position)
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Records this show in browsing history once per initialization, for the game currently
        // selected.
        BrowsingHistoryRequest.submit(coroutineScope, BrowsingType.USER_SHOW, previewId, PersistentConfig.currentGame)
        viewToolbar.setOnDrawerClickListener {
            onBackPressedOrClose(viewToolbar)
        }
        val selectionBar = viewSelectionBar
        selectionBar.removeAllViews()
        // The editor is stored in commentEditorView inside apply so the click handler and draft
        // collector below can reach it.
        selectionBar.addView(CommentEditorView(viewListPageRoot.context).apply {
            commentEditorView = this
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        selectionBar.background = BarBackgroundDrawable(getColorCompat(R.color.background), selectionBar.dimenPx(R.dimen.selection_bar_shadow), false)
        commentEditorView?.clicked {
            sendComment()
        }
        // The bar stays hidden until a load finishes and updateCommentBarVisibility applies
        // showRating.
        viewSelectionBar.invisible()
        // These two registrations, plus the bookmark listener added in bindUserShowItem, are
        // undone in onDestroyView.
        CommentManager.register(commentListener)
        UserShowOperator.addListener(userShowDeleteListener)

        val item = fromArguments(arguments)
        item?.also {
            // Flips the folded flag of the show taken from the arguments before it is bound.
            it.folded = !it.folded
        }
        userShowItem = item
        bindUserShowItem(userShowItem)
        // Pushes every draft change into the editor, so resetting or restoring commentState
        // updates what the user sees.
        launchOnUI {
            commentState.collect { draft ->
                commentEditorView?.setDraft(draft)
            }
        }
    }

    /**
     * The draft shown in the editor; it is reset after a comment posted on this show arrives and
     * replaced by an unsent draft coming back from the comment screen.
     */
    private val commentState = MutableStateFlow(CommentDraft())

    /**
     * Shared by every comment row; setting sortOrder reloads the list, and performRequest sends
     * the new order with the next comment request.
     */
    private val apiProvider = object : CommentView.SortContract {
        override var sortOrder: CommentsRequest.SortOrder = CommentsRequest.SortOrder.RANK
            set(value) {
                field = value
                reload()
            }
    }

    private val commentListener = object : CommentManager.Listener {

        override fun onCommentAdded(comment: CommentDisplay) {
            super.onCommentAdded(comment)
            // Only comments on this user show are handled; comments on other targets are ignored.
            if (comment.comment.targetType == CommentRouter.TargetType.USERSHOW.value && comment.comment.targetId == previewId) {
                userShowItem?.also {
                    // The show's count covers comments and replies alike, e.g. 5 becomes 6 here
                    // and also rises for each added reply.
                    it.commentCount = it.commentCount + 1L
                }
                // An empty list is reloaded so the first comment arrives with a proper first page;
                // otherwise the comment is appended at the end.
                if (adapter.size == 0) {
                    reload()
                } else {
                    adapter.addItem(comment)
                    adapter.notifyDataSetChanged()
                }
                viewEmptyView.hide()
                // Clears the editor once the posted comment shows up.
                commentState.value = CommentDraft()
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            val commentId = reply.reply.commentId
            var changed = false
            // Matches by comment id; each match gets the reply appended, its reply count raised by
            // one and the show's count raised by one.
            commentItems.forEach { display ->
                if (display.comment.id == commentId) {
                    val replies = display.replies
                    replies.add(reply)
                    display.replies = replies
                    changed = true
                    display.updateReplyCount(1)
                    userShowItem?.also {
                        it.commentCount = it.commentCount + 1L
                    }
                }
            }
            if (changed) {
                adapter.notifyDataSetChanged()
            }
        }

        override fun onCommentChanged(comment: CommentDisplay) {
            if (comment.comment.targetType == CommentRouter.TargetType.USERSHOW.value && comment.comment.targetId == previewId) {
                // Only a comment already in the list is replaced; one not loaded yet is dropped.
                val index = commentItems.indexOfFirst { it.comment.id == comment.comment.id }
                if (index < 0) {
                    return
                }
                // Rebuilds the whole list with the one item swapped, refreshing every row.
                adapter.replaceAll(commentItems.toMutableList<Any>().also { it[index] = comment }, fullRefresh = true)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            if (targetType == CommentRouter.TargetType.USERSHOW.value && targetId == previewId) {
                // Clearing the held show makes the reload fetch the detail again, which also
                // brings a fresh comment count.
                viewLoading.loading()
                userShowItem = null
                reload()
                adapter.notifyDataSetChanged()
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            var changed = false
            for (display in commentItems) {
                // Replies are matched by reply id across all comments; removeAll returns true when
                // one went, and then both the reply count and the show's count drop by one.
                if (display.replies.removeAll { it.reply.id == replyId }) {
                    userShowItem?.also {
                        it.commentCount = it.commentCount - 1L
                    }
                    display.updateReplyCount(-1)
                    changed = true
                }
            }
            if (changed) {
                adapter.notifyDataSetChanged()
            }
        }

        override fun onReplyChanged(reply: ReplyDisplay) {
            var changed = false
            for (display in commentItems) {
                // Replaces a reply in place; counts stay the same because the number of replies
                // does not change.
                if (display.comment.id == reply.reply.commentId) {
                    val replies = display.replies
                    val index = replies.indexOfFirst { it.reply.id == reply.reply.id }
                    if (index >= 0) {
                        replies[index] = reply
                        changed = true
                    }
                }
            }
            if (changed) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    private val userShowDeleteListener = object : UserShowOperator.Listener {
        override fun onUserShowDeleted(userShowId: String) {
            // Closes the screen when this very show is deleted anywhere in the app.
            if (userShowId == previewId) {
                activity.finish()
            }
        }
    }

    /**
     * Binds the show into the header at position 0 and moves the empty state into the header when
     * there are no comments.
     */
    inner class HeaderViewHolder(val view: UserShowListHeaderView, val viewHolder: UserShowViewHolder) : RecyclerView.ViewHolder(view), ListHeaderHolder {

        override fun bindHeader() {
            userShowItem?.also { s ->
                viewHolder.bind2(0, s)
                if (adapter.isEmpty) {
                    viewEmptyView.hide()
                    header.updateEmptyView()
                } else {
                    header.hideEmptyView()
                }
                (s.userShow.publishTime?.takeIf { it != 0L }?.times(1000L))?.also { date ->
                    header.setPublishInfo(date, s.user?.nickname)
                }
            }
        }
    }

    private val viewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(pageSize, 40)
    }

    private val detailContract by lazy {
        // A listener with no effect, handed to the header's view holder.
        object : PreviewButtonListener {
            override fun onPreviewFinish(view: ProgressButton, previewId: String) {}
        }
    }

    inner class CommentViewHolder(
        private val containerView: CommentView,
        private val contract: CommentView.SortContract
    ) : RecyclerView.ViewHolder(containerView), ListHolder<CommentDisplay> {

        /**
         * Set in render and read by the click handlers, so they always act on the item last bound
         * to this row.
         */
        private lateinit var current: CommentDisplay

        var currentPosition: Int = 0

        init {
            containerView.deleteButton.clicked {
                // Deletion asks for confirmation first; cancel dismisses without doing anything.
                AlertDialog.Builder(containerView.context, R.style.BuffDialog)
                    .setMessage(R.string.comment_delete_confirm)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        deleteComment(current)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            containerView.setOnLongClickListener {
                // Only comments written by other users can be reported
                if (current.comment.author.id != PersistentConfig.user?.id) {
                    // Passes a callback that reloads the whole list and one that redraws this row.
                    ReportHelper.report(
                        containerView.context,
                        ReportHelper.ReportType.COMMENT,
                        current.comment.id,
                        { this@UserShowDetailFragment.reload() },
                        { containerView.render(current) }
                    )
                }
                // The long click counts as handled even for the user's own comments, where nothing
                // is reported.
                true
            }
            containerView.setSortContract(contract)
        }

        private fun deleteComment(comment: CommentDisplay) {
            containerView.deleteButton.startLoading()
            launchOnViewScope {
                // Loading stops only when the result is not OK; on success the button is left
                // loading.
                if (CommentManager.deleteComment(comment) !is OK<*>) {
                    containerView.deleteButton.stopLoading()
                }
            }
        }

        override fun render(dataPosition: Int, item: CommentDisplay) {
            // The first comment row shows the section's comment count and sort order, and later
            // rows clear them; while no show is held neither is touched.
            val s = userShowItem
            if (s != null) {
                if (dataPosition == 0) {
                    containerView.setSectionCommentCount(s.commentCount)
                    containerView.setSectionSortOrder(contract.sortOrder)
                } else {
                    containerView.setSectionCommentCount(null)
                    containerView.setSectionSortOrder(null)
                }
            }
            current = item
            currentPosition = dataPosition
            containerView.render(item)
        }
    }

    override fun onEmpty() {
        super.onEmpty()
        header.show()
        // The comment bar appears only when the last response allowed comments, per showRating.
        updateCommentBarVisibility()
    }

    override fun onLoaded() {
        super.onLoaded()
        header.show()
        updateCommentBarVisibility()
        jumpCommentId?.also { commentId ->
            var jumpTo = 0
            // The last comment with a matching id wins; jumpTo stays 0 when none matches, so there
            // is no scroll and no highlight. Example: a match at index 3 gives adapter position 4.
            commentItems.forEachIndexed { index, item ->
                if (commentId == item.comment.id) {
                    jumpTo = index + 1
                }
            }
            if (jumpTo != 0) {
                (layoutManager as? LinearLayoutManager)?.also {
                    it.scrollToPosition(jumpTo)
                }
                // Briefly highlights the comment that was jumped to
                viewList.post {
                    val itemView = viewList.findViewHolderForAdapterPosition(jumpTo)?.itemView
                    itemView?.isPressed = true
                    // The pressed state is cleared 500 ms later, ending the highlight.
                    itemView?.runAfter(500L) {
                        itemView.isPressed = false
                    }
                }
            }
        }
        // Cleared after the first load, so later loads and reloads never jump again.
        jumpCommentId = null
    }

    override fun onLoggedIn() {
        // Cleared before super so the next performRequest fetches the show again for the new
        // account.
        userShowItem = null
        super.onLoggedIn()
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        // The header is hidden whenever a load fails, then the base class handles the failure.
        header.hide()
        return super.onLoadFailure(messageResult)
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: HolderContract): RecyclerView.ViewHolder {
        // The header reuses the list's show view holder, with its comment entry and detail jump
        // turned off.
        val viewHolder = UserShowViewHolder(
            this,
            header.binding.userShowDetail,
            viewPool,
            pageSize,
            detailContract,
            showComment = false,
            jumpToDetail = false,
            // With a payload the header's one view is bound again in place; a plain change would make a second holder of it.
            onFollowClick = { _, item ->
                launchOnUI { FollowManager.follow(item.userShow.userId, { item.followed = true; adapter.notifyItemChanged(0, item) }, { toastShort(it.orEmpty()) }) }
            },
            detailPageHeader = true
        )
        return HeaderViewHolder(header, viewHolder)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): CommentViewHolder {
        // Every data row is a comment view sharing the same sort contract.
        return CommentViewHolder(CommentView(parent.context), apiProvider)
    }

    private fun updateFavoriteIcon(animate: Boolean = true) {
        // Skipped while the screen is finishing.
        if (finishing) {
            return
        }
        val view = viewToolbarIcon3
        val favorites = BookmarkManager.get()
        // A bookmarked show gets the filled drawable, started with or without animation; otherwise
        // the plain icon and an unselected state.
        if (favorites.isBookmarked(previewId)) {
            val drawable = previewDrawable
            drawable.start(animate)
            view.setImageDrawable(drawable)
            view.isSelected = true
        } else {
            view.setImageResource(R.drawable.ic_favorite)
            view.isSelected = false
        }
    }

    /**
     * Both callbacks ignore ids other than this show's.
     */
    private val previewListener = object : FavoriteListener {

        override fun onBookmarkAdded(id: String) {
            if (id != previewId) {
                return
            }
            updateFavoriteIcon()
        }

        override fun onBookmarkRemoved(id: String) {
            if (id != previewId) {
                return
            }
            updateFavoriteIcon()
        }
    }

    private val previewDrawable by lazy { FavoriteDrawable.createDefault(resources) }

    /**
     * Tied to the view lifecycle; bindUserShowItem inserts it into the toolbar's icon row.
     */
    private val viewToolbarIcon3: ImageView by viewLifecycleLazy { AppCompatImageView(requireContext()) }

    override fun onDestroyView() {
        // Undoes the listener registrations made in onPostInitialize and bindUserShowItem.
        CommentManager.unregister(commentListener)
        BookmarkManager.get().removeListener(previewListener)
        UserShowOperator.removeListener(userShowDeleteListener)
        super.onDestroyView()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<CommentListResponse> {
        if (userShowItem == null) {
            // A failed detail request returns its error converted to the comment result type, so
            // the whole load fails.
            val detail = when (val result = UserShowDetailRequest(previewId, gameId).call()) {
                is OK -> result.data
                is MessageResult -> return result.convert()
            }
            // A response with no items counts as a not-found failure and stops the load before
            // comments are requested.
            if (detail.data.items.isEmpty()) {
                return MessageResult.NetworkError(getString(R.string.userShow_notFound), VolleyError())
            }
            userShowItem = detail.data.items[0].toDisplayItem()
            // Joins the response's goods and users onto the new show item.
            DisplayUserShowItem.attach(userShowItem!!, detail.data.goodsInfos, detail.data.users)
            // Binding touches views, so it runs on the UI thread before the comments are fetched.
            withUI { bindUserShowItem(userShowItem) }
        }
        val result = CommentsRequest(CommentRouter.TargetType.USERSHOW, previewId, startPage, pageSize, apiProvider.sortOrder).call()
        return when (result) {
            is OK -> OK(CommentListResponse(result.data))
            is MessageResult -> result.convert()
        }
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // commentState from each comment page decides whether the comment bar is shown after the
        // load.
        showRating = (result.data as CommentListResponse).response.data.commentState
        return super.parseResponse(result)
    }

    override fun populateFooter(footerView: FooterView, footerData: Any) {
        // When logged in, the footer shows if the page had items or the list already has rows;
        // footer data that is not a FooterInfo gives null, which differs from 0, so it shows as
        // well.
        if (Session.isLoggedIn()) {
            when {
                (footerData as? FooterInfo)?.dataCount != 0 || adapter.size != 0 -> footerView.show()
                else -> footerView.hide()
            }
        } else {
            // When logged out, the footer is always shown and filled by the base class.
            footerView.show()
            super.populateFooter(footerView, footerData)
        }
    }

    override fun parseFooter(result: ValidatedResult<*>): Any? {
        return if (result is OK<*>) {
            // Records how many comments the page returned, for populateFooter.
            FooterInfo((result.data as CommentListResponse).response.data.items.size)
        } else {
            super.parseFooter(result)
        }
    }

    data class FooterInfo(val dataCount: Int)

    override fun onLazyInit() {
        super.onLazyInit()
    }

    private fun bindUserShowItem(item: DisplayUserShowItem?) {
        // Only shows that passed review get the toolbar actions; any other show leaves the toolbar
        // unchanged.
        if (item != null && item.userShow.state == UserShowItem.ReviewStatus.PASSED.value) {
            // The favorite icon is added to the toolbar only once, in the row of the toolbar's
            // icons, before icon 2.
            if (viewToolbarIcon3.parent == null) {
                viewToolbarIcon3.setPadding(0, resources.dp2px(12), 0, resources.dp2px(12))
                viewToolbarIcon3.setBackgroundCompat(getDrawableCompat(R.drawable.bg_toolbar_icon))
                viewToolbarIcon3.setColorFilter(getColorCompat(R.color.toolbar_icon_tint))
                viewToolbarIcon3.id = R.id.viewToolbarIcon3
                val icons = viewToolbarIcon2.parent as ViewGroup
                // Inserting at icon 2's index places the favorite icon directly before it.
                icons.addView(viewToolbarIcon3, icons.indexOfChild(viewToolbarIcon2), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.dp2px(48)))
                viewToolbarIcon3.hide()
            }
            viewToolbarIcon3.show()
            viewToolbarIcon3.setImageResource(R.drawable.ic_favorite)
            viewToolbarIcon3.setColorFilter(getColorCompat(R.color.toolbar_icon_tint))
            viewToolbarIcon3.clicked {
                // Logged in, a click toggles the bookmark; logged out, it starts login instead.
                if (Session.isLoggedIn()) {
                    BookmarkManager.get().setBookmarked(previewId, !BookmarkManager.get().isBookmarked(previewId), true, BookmarkTargetType.USER_SHOW)
                } else {
                    Session.login(activity) {}
                }
            }
            BookmarkManager.get().addListener(previewListener)
            // The first icon state is set without animation.
            updateFavoriteIcon(false)
            viewToolbarIcon2.setImageResource(R.drawable.ic_more)
            viewToolbarIcon2.show()
            viewToolbarIcon2.clicked {
                // Each menu action is one of the handlers below, all of which end in
                // onUserShowRemoved.
                UserShowOperator.showMenu(
                    activity,
                    item,
                    onDelete = ::deleteUserShow,
                    onWithdraw = ::withdrawUserShow,
                    onRequest = ::requestUserShowOperation,
                    onSetPrivate = ::setUserShowPrivate,
                    onSetPublic = ::setUserShowPublic
                )
            }
            // The edit icon appears only when the show has edit info; it opens the edit screen
            // under ADDITIONALLY_REQUEST_CODE.
            if (item.userShow.editInfo != null) {
                this.viewToolbarIcon1.setImageResource(R.drawable.ic_edit)
                viewToolbarIcon1.show()
                viewToolbarIcon1.clicked {
                    UserShowModifyActivity.launch(this, item, gameId, ADDITIONALLY_REQUEST_CODE)
                }
            } else {
                viewToolbarIcon1.hide()
            }
            (viewToolbarIcon2.parent as View).let { icons -> icons.post { viewToolbar.setTitleEndPadding(icons.width) } }
        }
    }

    private fun deleteUserShow(previewId: String, view: ProgressButton) {
        UserShowOperator.delete(activity, coroutineScope, previewId, view, {
            onUserShowRemoved()
        })
    }

    private fun withdrawUserShow(previewId: String, view: ProgressButton) {
        UserShowOperator.withdraw(activity, coroutineScope, previewId, view, {
            onUserShowRemoved()
        })
    }

    private fun requestUserShowOperation(previewId: String, view: ProgressButton) {
        launchOnUI {
            // onUserShowRemoved runs only when request returns true; the other actions pass it as
            // a callback.
            if (UserShowOperator.request(activity, previewId, view)) {
                onUserShowRemoved()
            }
        }
    }

    private fun setUserShowPrivate(previewId: String, view: ProgressButton) {
        UserShowOperator.setPrivate(activity, coroutineScope, previewId, view, {
            onUserShowRemoved()
        })
    }

    private fun setUserShowPublic(previewId: String, view: ProgressButton) {
        UserShowOperator.setPublic(activity, coroutineScope, previewId, view, {
            onUserShowRemoved()
        })
    }

    private fun onUserShowRemoved() {
        activity.toastLong(getString(R.string.userShow_removed))
        // When the show was edited, the result carries it so the caller sees the edits even though
        // the screen closes.
        if (userShowModified) {
            activity.apply {
                val intent = Intent().apply {
                    userShowItem?.also {
                        this.putExtra("u", JsonIO.toJsonString(it))
                    }
                }
                setResult(Activity.RESULT_OK, intent)
            }
        }
        activity.finish()
    }

    private var commentEditorView: CommentEditorView? = null

    /**
     * Set from each comment page's commentState in parseResponse.
     */
    private var showRating = false

    private fun updateCommentBarVisibility() {
        if (showRating) {
            viewSelectionBar.show()
        } else {
            viewSelectionBar.hide()
        }
    }

    private fun sendComment() {
        // The editor screen opens with the current draft, pictures as JSON and the author as the
        // reply target; its result returns under PREVIEWED_REQUEST_CODE.
        val content = commentState.value.text
        val module = CommentAndReplyRouter.PostType.COMMENT.value
        val targetType = CommentRouter.TargetType.USERSHOW.value
        val targetId = previewId
        val commentImage = CommentPicture.toJson(commentState.value.pictures)
        val toUserId = userShowItem?.user?.id
        CommentRouter.launch(this, PREVIEWED_REQUEST_CODE, module, content, targetId, targetType, pictures = commentImage, toUserId = toUserId)
    }

    /**
     * Set when basePageSize is first read, and cleared after the first load.
     */
    private var jumpCommentId: String? = null

    /**
     * Set only when an edit is merged; makes leaving by back or close return the edited show.
     */
    private var userShowModified = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ADDITIONALLY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val modifiedUserShowItem = UserShowModifyActivity.parseResult(data)
                if (modifiedUserShowItem != null) {
                    // Edits are ignored if the show isn't loaded. The goods and the text are replaced in
                    // place on the current item, and userShowModified makes leaving return the
                    // item.
                    val currentItem = userShowItem ?: return
                    userShowModified = true
                    currentItem.userShow.goods.clear()
                    currentItem.userShow.goods.addAll(modifiedUserShowItem.userShow.goods)
                    currentItem.userShow.description = modifiedUserShowItem.userShow.description
                    // Position 0 is the header, so only the show row is redrawn.
                    this.adapter.notifyItemChanged(0)
                }
            }
        } else if (requestCode == PREVIEWED_REQUEST_CODE) {
            data?.also {
                // The cast requires editorFromResult to return a CommentEditor. Only an unsent
                // draft is restored, and a null intent changes nothing.
                val commentEditor = CommentActivity.editorFromResult(it) as CommentEditor
                if (commentEditor.posted == null) {
                    commentState.value = CommentDraft(commentEditor.content, commentEditor.pictures, commentEditor.mentions)
                }
            }
        } else {
            // Other request codes are left to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press once the result carrying the edited item is set
        // and the activity finishes.
        return if (userShowModified) {
            activity.apply {
                val intent = Intent().apply {
                    userShowItem?.also {
                        this.putExtra("u", JsonIO.toJsonString(it))
                    }
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            true
        } else {
            super.onBackPressed()
        }
    }

    private fun onBackPressedOrClose(v: View) {
        // Unlike onBackPressed, an unedited close sets RESULT_CANCELED explicitly before
        // finishing.
        if (userShowModified) {
            activity.apply {
                val intent = Intent().apply {
                    userShowItem?.also {
                        this.putExtra("u", JsonIO.toJsonString(it))
                    }
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }
}
