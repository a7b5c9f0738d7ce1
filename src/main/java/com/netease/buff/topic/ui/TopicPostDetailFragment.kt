/*
 * Shows a single topic post as the list header with its paged comments below, inside a list
 * fragment whose base class drives loading. performRequest first fetches the post when currentPost
 * is null, then fetches a comment page in the sort order of sortMenuController. Clearing
 * currentPost (on reload, on login or when a comment is deleted) therefore forces the post to be
 * fetched again. Comment, reply, bookmark and post events arrive through listeners registered in
 * onPostInitialize and removed in onDestroyView, and they patch the adapter in place. The comment
 * bar opens the comment editor with the draft kept in holderState, and the draft comes back
 * through onActivityResult when nothing was posted.
 */
package com.netease.buff.topic.ui

import app.bookmarks.BookmarkTargetType
import app.account.AccountManager
import app.paging.PagingItemBinder as DataHolder
import app.paging.PagingLifecycle as HeaderHolder
import paging.HolderContract
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.CommentEditor
import com.netease.buff.comment_reply.model.CommentPicture
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.comment_reply.network.response.CommentDisplayList
import com.netease.buff.comment_reply.network.response.CommentsResponse
import com.netease.buff.comment_reply.ui.activity.CommentActivity
import com.netease.buff.comment_reply.ui.view.CommentEditorView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.databinding.TopicPostDetailHeaderContainerBinding
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.model.TopicPost
import com.netease.buff.topic.network.response.TopicPostListResponse
import com.netease.buff.widget.adapter.paging.FooterView
import com.netease.buff.widget.util.share.Share
import comment.CommentsRequest
import com.netease.buff.comment_reply.model.CommentDraft as CommentContent
import app.common.ui.CommentStore
import commentview.TopicPostItemView
import ui.dialog.DialogBuilderHelper as DialogBuilder
import ui.dialog.FormEncoder as SafeJson
import delegates.fragmentLazy
import app.drawable2.ParticleDrawable as FavoriteDrawable
import app.drawable2.ShadowDrawable
import bookmark.BookmarkListener as FavoriteListener
import bookmark.BookmarkManager
import kotlinx.coroutines.flow.MutableStateFlow
import app.like.LikeManager.LikeType
import com.netease.buff.topic.TopicPostEvents as PublishStore
import report.ReportHelper
import com.netease.buff.R
import app.endpoints.OkResult
import router.CommentRouter
import router.CommentAndReplyRouter.PostType as CommentActions
import router.CommentRouter.TargetType as CommentType
import topic.request.TopicBrowseLogRequest
import topic.request.TopicPostListRequest
import com.netease.buff.topic.TopicPostEvents as PostCache
import extensions.runAfter as delayed
import util.dpToPx
import extensions.getColorCompat
import extensions.getDimensionPixelSize
import extensions.gone
import extensions.invisible
import util.launchInView
import app.util.setSafeOnClickListener
import extensions.visible
import extensions.withMain

class TopicPostDetailFragment : ListFragment() {
    companion object {
        /** The comment editor under [fragment]'s list, once its view exists. */
        fun commentEditorOf(fragment: TopicPostDetailFragment): CommentEditorView? = fragment.commentEditorView

        /**
         * Reads the post that newInstance stored as JSON under "postItem". It returns null when
         * that argument is absent, and the fragment then loads the post by its id.
         */
        fun parsePostItem(arguments: Bundle): BuffTopicPost? {
            val post = arguments.getString("postItem")
            return if (post != null) {
                SafeJson.fromJson(post, BuffTopicPost::class.java) as BuffTopicPost?
            } else { null }
        }

        /**
         * Only the id and the two flags are always stored. jumpCommentId and the serialized post
         * are added only when non-null, so later reads can tell them apart from missing values.
         */
        fun newInstance(snippetId: String, postItem: BuffTopicPost?, jumpCommentId: String?, jumpToComment: Boolean, editMode: Boolean): TopicPostDetailFragment {
            return TopicPostDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("postId", snippetId)
                    putBoolean("jumpComment", jumpToComment)
                    putBoolean("edit", editMode)
                    if (jumpCommentId != null) { putString("jumpCommentId", jumpCommentId) }
                    if (postItem != null) { putString("postItem", SafeJson.toJson(postItem)) }
                }
            }
        }
    }

    /**
     * Number of comments in the page just loaded, carried from parseFooter to populateFooter.
     */
    data class FooterInfo(val dataCount: Int)

    val headerBinding by fragmentLazy { TopicPostDetailHeaderContainerBinding.inflate(layoutInflater) }

    /**
     * Starts hidden. onEmpty and onLoaded show it once a load finishes, so no empty header appears
     * while loading.
     */
    override val header: View by fragmentLazy {
        headerBinding.root.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gone()
        }
    }

    override val hasToolbar get() = true

    override val showGameSwitcher get() = false

    override val titleTextResId get() = R.string.topic_post_detail_title

    override val emptyTextResId get() = R.string.topic_post_comment_empty

    override val endedFilteredTextResId get() = R.string.topic_post_comment_ended

    override val endedTextResId get() = R.string.topic_post_comment_ended

    override val listDividerMargins get() = false

    // Reads the comment to jump to; a larger first page makes it more likely to be loaded at once.
    override val basePageSize: Int by lazy {
        // jumpCommentId stays null until this property is first read, and onLoaded clears it after
        // one use.
        jumpCommentId = arguments?.getString("jumpCommentId")
        if (jumpCommentId != null) 200 else 60
    }

    override val bottomSpaceOverride: Int by lazy { resources.dpToPx(20) }

    private val postId: String by lazy { requireArguments().getString("postId")!! }

    private val editMode: Boolean by lazy { requireArguments().getBoolean("edit", false) }

    private val loadingDrawable by lazy { FavoriteDrawable.createDefault(resources) }
    /**
     * Shared with every DataViewHolder as its sort contract. Its sortOrder is sent with each
     * comments request.
     */
    private val sortMenuController = SortMenuController(this)

    /**
     * The unsent comment draft (text, pictures, mentions). The comment bar passes it to the
     * editor, onActivityResult refills it, and onCommentAdded resets it.
     */
    private val holderState = MutableStateFlow(CommentContent())

    /**
     * Set from each comment response in parseResponse. It is false until the first page arrives,
     * so the comment bar stays hidden until then.
     */
    private var allowComment = false

    /**
     * Set from the "jumpComment" argument. It is consumed by the first onEmpty, or by an onLoaded
     * with no target comment, which then scrolls to position 1.
     */
    private var pendingJump = false

    /**
     * Null means the next performRequest must fetch the post. onReload, onLoggedIn and
     * onCommentDeleted clear it for that reason.
     */
    internal var currentPost: BuffTopicPost? = null

    private var jumpCommentId: String? = null

    private var commentEditorView: CommentEditorView? = null

    private val topicPostReceiver by fragmentLazy { PostActionCallback(this) }

    private val publishReceiver by fragmentLazy { TopicPostSubmitCallback(this) }

    /**
     * Every handler casts adapter items to CommentDisplay, so every item in the adapter is
     * expected to be a comment.
     */
    private val commentListener = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            super.onCommentAdded(comment)
            // Only comments on this post count. The post total, which is shown on the first
            // comment row, grows by one.
            if (comment.comment.targetType == CommentType.TOPIC_POST.value && comment.comment.targetId == postId) {
                currentPost?.let { it.totalCommentCount += 1 }
                // An empty list is reloaded from the server rather than appended to.
                if (adapter.size == 0) {
                    reload()
                } else {
                    adapter.addItem(comment)
                    adapter.notifyDataSetChanged()
                }
                viewEmptyView.gone()
                holderState.value = CommentContent()
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            // Replies are matched by parent comment id only, without checking the target. Each
            // matching comment gains the reply, and its reply count and the post total both grow
            // by one.
            val commentId = reply.reply.commentId
            var dirty = false
            adapter.items.forEach {
                val comment = it as CommentDisplay
                if (comment.comment.id == commentId) {
                    val replies = comment.replies
                    replies.add(reply)
                    comment.replies = replies
                    dirty = true
                    comment.updateReplyCount(1)
                    currentPost?.let { post -> post.totalCommentCount += 1 }
                }
            }
            if (dirty) {
                adapter.notifyDataSetChanged()
            }
        }

        override fun onCommentChanged(comment: CommentDisplay) {
            if (comment.comment.targetType == CommentType.TOPIC_POST.value && comment.comment.targetId == postId) {
                // A comment that is not in the loaded pages is ignored. Otherwise a copy of the
                // list with that one element swapped is handed to replaceAll.
                val index = adapter.items.indexOfFirst { d ->
                    (d as CommentDisplay).comment.id == comment.comment.id
                }
                if (index < 0) {
                    return
                }
                adapter.replaceAll(adapter.items.toMutableList().also { it[index] = comment })
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            if (targetType == CommentType.TOPIC_POST.value && targetId == postId) {
                // Any deletion on this post reloads from scratch. Because currentPost is cleared,
                // the post and its total count are fetched again too.
                viewLoading.showLoading()
                currentPost = null
                reload()
                adapter.notifyDataSetChanged()
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            // Removes the reply by its id from whichever comment holds it; targetType, targetId
            // and commentId are not checked. Each removal lowers the post total and that comment's
            // reply count by one.
            var dirty = false
            adapter.items.forEach {
                val comment = it as CommentDisplay
                if (comment.replies.removeAll { r -> r.reply.id == replyId }) {
                    currentPost?.let { post -> post.totalCommentCount -= 1 }
                    comment.updateReplyCount(-1)
                    dirty = true
                }
            }
            if (dirty) {
                adapter.notifyDataSetChanged()
            }
        }

        override fun onReplyChanged(reply: ReplyDisplay) {
            // Replaces a reply in place, matched by id within its parent comment. An unknown reply
            // leaves the list untouched and skips the refresh.
            var dirty = false
            adapter.items.forEach {
                val comment = it as CommentDisplay
                if (comment.comment.id == reply.reply.commentId) {
                    val list = comment.replies
                    val index = list.indexOfFirst { r -> r.reply.id == reply.reply.id }
                    if (index >= 0) {
                        list[index] = reply
                        dirty = true
                    }
                }
            }
            if (dirty) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Both events only redraw the toolbar favorite icon, and only for this post's id.
     */
    private val favoriteListener = object : FavoriteListener {
        override fun onBookmarkAdded(id: String) {
            if (id != postId) { return }
            updateFavoriteIcon()
        }
        override fun onBookmarkRemoved(id: String) {
            if (id != postId) { return }
            updateFavoriteIcon()
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): DataViewHolder {
        // Each row is told whether the post's related topic is anonymous. With no post held yet
        // this is false.
        val view = TopicPostItemView(parent.context, hasTopic = currentPost?.relatedTopic?.anonymous == true)
        return DataViewHolder(view, sortMenuController)
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: HolderContract): RecyclerView.ViewHolder {
        return TopicPostHeaderViewHolder(header)
    }

    /**
     * Reads the bookmark state from BookmarkManager instead of a field, so it can be called after
     * any change. It does nothing once the fragment is finishing, and animate=false is used for
     * the first draw in onPostInitialize.
     */
    fun updateFavoriteIcon(animate: Boolean = true) {
        if (finishing) { return }
        val icon = viewToolbarIcon2
        val favoriteGames = BookmarkManager.get()
        if (favoriteGames.isBookmarked(postId)) {
            loadingDrawable.start(animate)
            icon.setImageDrawable(loadingDrawable)
            icon.isSelected = true
        } else {
            icon.setImageResource(R.drawable.ic_favorite_outline)
            icon.isSelected = false
        }
    }

    /**
     * Back reports no change to the caller, as the toolbar's close does; true lets the activity
     * finish.
     */
    override fun onBackPressed(): Boolean {
        activity.setResult(0)
        return true
    }

    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        // Position 0 is the header and position 1 the first comment, so no divider is drawn
        // between them.
        if (position == 1) {
            return false
        }
        return super.allowDividerAtAdapterPosition(position)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()

        // Logs a view of this post for the current game without waiting for the result.
        launchOnUI { TopicBrowseLogRequest(postId, PersistentConfig.currentGame).execute() }
        // The toolbar's close sets the same result as back before finishing.
        viewToolbar.setOnDrawerClickListener {
            activity.setResult(0)
            activity.finish()
        }
        viewToolbarIcon1.setImageResource(R.drawable.ic_share)
        viewToolbarIcon1.visible()
        viewToolbarIcon1.setSafeOnClickListener {
            // Share and favorite do nothing until a post is loaded and canOperatePost allows it;
            // canOperatePost may show a toast explaining why.
            if (!canOperatePost(currentPost)) { return@setSafeOnClickListener }
            currentPost?.shareData?.let {
                Share.share(
                    viewToolbarIcon1,
                    CommentType.TOPIC_POST,
                    it.title,
                    it.desc,
                    it.thumbnail,
                    it.url
                )
            }
        }
        viewToolbarIcon2.visible()
        viewToolbarIcon2.setImageResource(R.drawable.ic_favorite_outline)
        viewToolbarIcon2.setColorFilter(getColorCompat(R.color.colorPrimary))
        viewToolbarIcon2.setSafeOnClickListener {
            if (!canOperatePost(currentPost)) { return@setSafeOnClickListener }
            // Toggles the bookmark. The icon is not redrawn here, only in favoriteListener.
            if (AccountManager.isLoggedIn()) {
                val favoriteManager = BookmarkManager.get()
                favoriteManager.setBookmarked(postId, !favoriteManager.isBookmarked(postId), true, BookmarkTargetType.TOPIC_POST)
            } else {
                AccountManager.login(activity) { }
            }
        }

        // Each registration made here is undone in onDestroyView.
        BookmarkManager.get().addListener(favoriteListener)
        PostCache.register(topicPostReceiver)

        PublishStore.register(publishReceiver)

        val viewSelectionBar = viewSelectionBar
        viewSelectionBar.removeAllViews()
        // The editor fills the selection bar and replaces any views already in it. The bar starts
        // invisible, and updateCommentBarVisibility shows or hides it after each load.
        viewSelectionBar.addView(CommentEditorView(viewListPageRoot.context).apply {
            commentEditorView = this
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        viewSelectionBar.background = ShadowDrawable(getColorCompat(R.color.colorBackground), viewSelectionBar.getDimensionPixelSize(R.dimen.divider), false)
        viewSelectionBar.invisible()

        CommentStore.register(commentListener)

        val args = requireArguments()

        // A post passed in the arguments is used directly, which skips the post fetch in
        // performRequest. Its folded flag is inverted from the parsed value.
        currentPost = parsePostItem(args)?.apply {
            folded = !folded
        }

        // Opens the comment editor with request code 1 and the current draft. The result comes
        // back in onActivityResult.
        commentEditorView?.setSafeOnClickListener {
            val textData = CommentPicture.toJson(holderState.value.pictures)
            val topic = currentPost?.relatedTopic?.anonymous ?: false
            val mention = holderState.value.mentions

            CommentRouter.startComment(this, 1, CommentActions.COMMENT.value, holderState.value.text, postId, CommentType.TOPIC_POST.value,
                pictures = textData, anonymous = topic, mentions = mention, authorId = currentPost?.author?.id)
        }
        // With a passed-in post, the editor is bound and the favorite icon drawn at once, without
        // animation.
        currentPost?.let {
            commentEditorView?.bindTarget(it.id, LikeType.TOPIC_POST)
            updateFavoriteIcon(false)
        }

        pendingJump = requireArguments().getBoolean("jumpComment", false)

        // The header row is present only when a post is already held.
        adapter.headerShown = currentPost != null

        launchOnUI {
            holderState.collect {}
        }
    }

    override fun parseFooter(result: ValidatedResult<*>): Any? {
        // Only a successful result yields a FooterInfo; failures fall back to the base footer
        // data. For example, a page with 0 comments gives FooterInfo(0).
        if (result is OkResult<*>) {
            val header = result.data as CommentDisplayList
            return FooterInfo(header.items.size)
        }
        return super.parseFooter(result)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // Stored so updateCommentBarVisibility shows the comment bar while the post takes comments
        // (the server's comment_state), as the comments list does.
        allowComment = (result.data as CommentDisplayList).resp.data.commentState
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // Runs only when no post is held. A failed post fetch is returned as it is, and an empty
        // item list becomes a not-found message; in both cases no comments are requested.
        if (currentPost == null) {
            val req = TopicPostListRequest(postId)
            val post = req.call()
            if (post !is OkResult<*>) {
                return post as MessageResult<*>
            }
            val data = (post.data as TopicPostListResponse).data
            val item = data.items
            if (item.isEmpty()) {
                return MessageResult.NullResponse<TopicPostListResponse>(getString(R.string.topic_post_not_found), null)
            }
            val topic = (item[0] as TopicPost).toBuffTopicPost()
            // Attaches the related topics, goods, users and orders from the same response to the
            // post.
            BuffTopicPost.bindInfo(topic, data.topicInfos, data.goodsInfos, data.userInfos, data.sellOrderInfos, data.auctionOrderInfos)
            // currentPost is assigned, and the listeners told, on the main thread, where they and
            // the view holders touch the views.
            withMain {
                PostCache.update(topic)
                currentPost = topic
                // A post opened by its id alone gets its header and comment target now.
                PerformRequestCoroutine(this@TopicPostDetailFragment, topic)(this)
            }
        }
        // Comments are paged by startPage and pageSize and ordered by the sort menu's current
        // choice.
        val req = CommentsRequest(CommentType.TOPIC_POST, postId, startPage, pageSize, sortMenuController.sortOrder)
        val result = req.call()

        // A successful response is wrapped as a CommentDisplayList, the type that parseResponse
        // and parseFooter cast to. Failures pass through unchanged.
        return if (result is OkResult<*>) {
            OkResult(CommentDisplayList(result.data as CommentsResponse))
        } else {
            result as MessageResult<*>
        }
    }

    override fun populateFooter(footerView: FooterView, footerData: Any) {
        // When logged in, the footer is hidden only when the page was empty and the list holds no
        // comments, the case where the header shows its own empty view. Otherwise it is shown
        // without base content. When logged out, the base class fills it.
        if (AccountManager.isLoggedIn()) {
            if ((footerData as? FooterInfo)?.dataCount == 0 && adapter.size == 0) {
                footerView.gone()
            } else {
                footerView.visible()
            }
        } else {
            footerView.visible()
            super.populateFooter(footerView, footerData)
        }
    }

    override fun onReload() {
        // Clearing the post makes the reload fetch it again.
        currentPost = null
        super.onReload()
    }

    override fun onEmpty() {
        super.onEmpty()
        // An empty page still shows the header, and the comment bar if comments are allowed. A
        // pending jump scrolls to position 1, just below the header.
        header.visible()
        updateCommentBarVisibility()

        if (pendingJump) {
            pendingJump = false
            (layoutManager as? LinearLayoutManager)?.scrollToPosition(1)
        }
    }

    override fun onLoaded() {
        super.onLoaded()

        header.visible()
        updateCommentBarVisibility()

        // Adapter positions are item index + 1 because of the header, so a target comment at index
        // 2 scrolls to position 3. The last match wins, and an index of 0 means the comment was
        // not found.
        if (jumpCommentId != null) {
            var index = 0
            adapter.items.forEachIndexed { i, data ->
                if (jumpCommentId == (data as CommentDisplay).comment.id) {
                    index = i + 1
                }
            }

            if (index != 0) {
                (layoutManager as? LinearLayoutManager)?.scrollToPosition(index)
                // The highlight is posted to the list so it runs after the scroll has laid the row
                // out. The row stays pressed for 500 ms.
                viewList.post {
                    // Briefly show the pressed state to highlight the target comment
                    val view = viewList.findViewHolderForAdapterPosition(index)?.itemView
                    view?.isPressed = true
                    view?.delayed(500L) { view.isPressed = false }
                }
            }

            // The target is used only once, whether it was found or not.
            jumpCommentId = null
        } else {
            jumpCommentId = null

            // Without a target comment, a requested jump lands on the first comment below the
            // header.
            if (pendingJump) {
                pendingJump = false
                (layoutManager as? LinearLayoutManager)?.scrollToPosition(1)
            }
        }
    }

    override fun onLoggedIn() {
        // After login, the post is fetched again along with the comments.
        currentPost = null
        super.onLoggedIn()
    }

    override fun onDestroyView() {
        // Undoes each registration made in onPostInitialize before the view goes away.
        CommentStore.unregister(commentListener)
        PostCache.unregister(topicPostReceiver)
        BookmarkManager.get().removeListener(favoriteListener)
        PublishStore.unregister(publishReceiver)

        super.onDestroyView()
    }

    override fun onLazyInit() {
        super.onLazyInit()

        headerBinding.emptyView.attach(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the comment editor opened from the comment bar. A null result changes
        // nothing. When the editor reports that nothing was posted, its text, pictures and
        // mentions become the draft for the next time.
        if (requestCode == 1) {
            if (data == null) { return }
            val editor = CommentActivity.editorFromResult(data) as CommentEditor
            if (editor.posted == null) {
                holderState.value = CommentContent(editor.content, editor.pictures, editor.mentions)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Decides from the post's authorName code. "1" allows; "2" and "3" refuse with a deleted or
     * hidden toast; "4" allows only the post's own user and otherwise shows the hidden toast. Null
     * or any other value refuses silently.
     */
    fun canOperatePost(data: BuffTopicPost?): Boolean {
        if (data == null) { return false }
        when (data.authorName) {
            "1" -> return true
            "2" -> toastShort(getString(R.string.topic_post_deleted))
            "3" -> toastShort(getString(R.string.topic_post_hidden))
            "4" -> {
                if (PersistentConfig.user?.id == data.userId) { return true }
                toastShort(getString(R.string.topic_post_hidden))
            }
        }
        return false
    }

    private fun updateCommentBarVisibility() {
        if (allowComment) {
            viewSelectionBar.visible()
        } else {
            viewSelectionBar.gone()
        }
    }

    /**
     * The header row. onReload2 rebinds it from currentPost and leaves it as it is while the post
     * is null.
     */
    inner class TopicPostHeaderViewHolder(private val headerView: View) : RecyclerView.ViewHolder(headerView), HeaderHolder {
        private val binding: TopicPostDetailHeaderContainerBinding = TopicPostDetailHeaderContainerBinding.bind(headerView)

        override fun onReload2() {
            val post = currentPost
            if (post != null) {
                // The callbacks close the activity, open the editor by clicking the comment bar
                // when the post allows it, and report whether the post may be operated on.
                binding.postView.bind(
                    post,
                    editMode,
                    { activity.finish() },
                    { if (canOperatePost(post)) commentEditorView?.performClick() },
                    { canOperatePost(post) }
                )
                // With no comments, a logged-in user sees the header's empty view instead of the
                // list's. For a logged-out user, the header's empty view is hidden.
                if (adapter.isDataEmpty()) {
                    if (AccountManager.isLoggedIn()) {
                        viewEmptyView.gone()
                        binding.emptyView.visible()
                    } else {
                        binding.emptyView.gone()
                    }
                } else {
                    binding.emptyView.gone()
                }
            }
        }
    }

    /**
     * One comment row. Its click handlers read current, which render sets, so they rely on render
     * having run first.
     */
    inner class DataViewHolder(
        internal val containerView: TopicPostItemView,
        internal val contract: TopicPostItemView.SortContract
    ) : RecyclerView.ViewHolder(containerView), DataHolder<CommentDisplay> {
        internal lateinit var current: CommentDisplay
        private var dataPosition = 0

        init {
            // Delete asks for confirmation before calling deleteComment.
            containerView.deleteButton.setSafeOnClickListener {
                DialogBuilder.create(containerView.context)
                    .setMessage(R.string.comment_delete_message)
                    .setPositiveButton(R.string.comment_delete) { _, _ -> deleteComment(current) }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            containerView.setOnLongClickListener {
                // Other users' comments can be reported
                if (current.comment.author.id != PersistentConfig.user?.id) {
                    // The report callbacks either delete the comment or redraw the row.
                    ReportHelper.report(
                        containerView.context,
                        ReportHelper.ReportType.COMMENT,
                        current.comment.id,
                        { deleteComment(current) },
                        { containerView.render(current) }
                    )
                }
                // The long press is consumed for the user's own comments too, even though nothing
                // happens for them.
                true
            }
            containerView.sortContract = contract
        }

        internal fun deleteComment(comment: CommentDisplay) {
            // The delete button shows loading while CommentStore deletes the comment in the view's
            // scope. This holder does not reset it.
            containerView.deleteButton.showLoading()
            containerView.launchInView {
                CommentStore.deleteComment(comment)
            }
        }

        override fun render(dataPosition: Int, item: CommentDisplay) {
            val post = currentPost
            if (post != null) {
                // Only the first comment row shows the post's total count and the sort control.
                // Other rows get null, so recycled rows clear both. With no post held, neither is
                // touched.
                if (dataPosition == 0) {
                    containerView.setCommentCount(post.totalCommentCount)
                    containerView.setSortOrder(contract.sortOrder)
                } else {
                    containerView.setCommentCount(null)
                    containerView.setSortOrder(null)
                }
            }
            current = item
            this.dataPosition = dataPosition
            containerView.render(item)
        }
    }
}
