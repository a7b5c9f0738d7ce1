/*
 * Plays one video from a discovery item (article, snippet or user show) with an author top bar, an
 * action bar for likes and comments, and a comments panel that slides up. onCreate reads the
 * launch arguments. When the author, share data or news type are missing, it first fetches the
 * item's detail, and only then builds the screen. populateVideoPlayer fills the top bar, action
 * bar, gestures and player, in that order. commentCount is shared state: it starts from the
 * arguments or the fetched detail, and the CommentStore listener then keeps it current.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.ShareData
import com.netease.buff.core.model.jumper.VideoPlayerParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.discovery_ui.ui.DiscoveryVideoPlayerActionBarView
import com.netease.buff.discovery_ui.ui.DiscoveryVideoPlayerTopBarView
import com.netease.buff.market.model.BasicUser
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import comments.ArticleCommentProvider
import comments.SnippetCommentProvider
import comments.UserShowCommentProvider
import app.common.ui.CommentStore
import com.netease.buff.databinding.DiscoveryFinderVideoPlayerBinding
import com.netease.buff.R
import extensions.exhaustive
import extensions.hide
import extensions.launchInBackground
import extensions.launchOnMain
import extensions.setClickListener
import extensions.toLaunchable
import finderrequest.VideoPlayCountStatisticRequest
import ui.dialog.HighlightTextFormatter
import ui.dialog.FormEncoder
import app.like.LikeManager
import com.netease.buff.news.model.NewsType
import news.request.NewsDetailRequest
import player.VideoPlayerBaseActivity
import app.endpoints.OkResult
import router.CommentsRouter
import app.listing.router.GoodsRouter
import app.listing.router.ProfileRouter
import usershowapi.UserShowDetailRequest as UserShowRequest
import kotlin.math.max

class DiscoveryFinderVideoPlayerActivity : VideoPlayerBaseActivity() {
    /**
     * A missing or differently typed "_arg" extra makes this throw a NullPointerException on first
     * access, which happens in onCreate.
     */
    private val args by lazy {
        (intent?.getSerializableExtra("_arg") as? GoodsRouter.Args)!!
    }
    private val currentUser by lazy {
        args.user
    }
    private val targetId by lazy {
        args.targetId
    }
    /**
     * Matches the raw type against each enum value. A null or unknown type gives null, so the
     * comment provider is null, comments are disabled and no detail is ever fetched.
     */
    private val videoPlayerType by lazy {
        args.type?.let { type -> VideoPlayerParams.Type.values().find { it.value == type } }
    }
    private val hasComments by lazy { args.hasComments }
    private val commentSource by lazy { args.commentSource }
    /**
     * A null content type disables comments through canShowComments and stops the comments
     * fragment from being created.
     */
    private val contentType by lazy {
        when (videoPlayerType) {
            VideoPlayerParams.Type.ARTICLE -> CommentsRouter.Type.ARTICLE
            VideoPlayerParams.Type.SNIPPET -> CommentsRouter.Type.SNIPPET
            VideoPlayerParams.Type.USERSHOW -> CommentsRouter.Type.USERSHOW
            else -> null
        }
    }
    /**
     * Built only when targetId is present and the type is known; in every other case it is null.
     */
    private val commentProvider by lazy {
        targetId?.let {
            when (videoPlayerType) {
                VideoPlayerParams.Type.ARTICLE -> ArticleCommentProvider(targetId!!)
                VideoPlayerParams.Type.SNIPPET -> SnippetCommentProvider(targetId!!)
                VideoPlayerParams.Type.USERSHOW -> UserShowCommentProvider(targetId!!)
                else -> null
            }
        }

    }
    private val title by lazy { args.title }
    private val videoDuration by lazy {
        // Multiplies the argument by 1000, so a duration of 30 becomes 30000 milliseconds; a null
        // duration stays null.
        args.duration?.times(1000)?.toLong()
    }
    private val canShowComments: Boolean by lazy {
        // All three conditions must hold. The value is computed once and never changes, so
        // setupGestures and onDestroy always agree on whether the listener is registered.
        args.showComments && targetId != null && contentType != null
    }

    private val topBar: DiscoveryVideoPlayerTopBarView by lazy {
        DiscoveryVideoPlayerTopBarView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    private val actionBar: DiscoveryVideoPlayerActionBarView by lazy {
        DiscoveryVideoPlayerActionBarView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    /**
     * Created on the first tap of the comment button. Later taps reuse it, checked through
     * isInitialized.
     */
    private lateinit var commentsFragment: BaseFragment
    /**
     * Despite its name, this holds the liked flag taken from the arguments or the fetched detail.
     * It is passed as the like state to bindLike.
     */
    private var autoPlay: Boolean = false
    private var sourceId: String? = null
    private var shareData: ShareData? = null
    private var commentCount: Long = 0

    /**
     * Inflated into the comments panel the first time it is used, which is in setupGestures or the
     * comment button callback.
     */
    private val binding: DiscoveryFinderVideoPlayerBinding by lazy {
        DiscoveryFinderVideoPlayerBinding.inflate(
            layoutInflater,
            commentsPanel()
        )
    }

    override fun isCommentEnabled(): Boolean {
        return canShowComments
    }

    override val pvTitleRes: Int? get() {
        return R.string.discovery_video_player_title
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape and portrait are passed on to the action bar; any other orientation is
        // ignored.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                actionBar.onLandscape()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                actionBar.onPortrait()
            }
            else -> {}
        }
    }

    override fun videoTitle(): String? {
        return title
    }



    override fun videoDurationMillis(): Long? {
        return videoDuration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        autoPlay = args.liked
        shareData = args.shareDataJson?.let { FormEncoder.getDefault().fromJson(it, ShareData::class.java, false, false) }
        commentCount = args.commentCount
        sourceId = args.newsType


        // Articles and snippets need the user, share data and news type locally before skipping
        // the fetch. User shows need only the user and share data. An unknown type is populated
        // straight away with whatever user the arguments carry.
        when (videoPlayerType) {
            VideoPlayerParams.Type.ARTICLE, VideoPlayerParams.Type.SNIPPET -> {
                if (currentUser==null || shareData==null || sourceId==null) {
                    populateVideoPlayerByRemoteData()
                } else {
                    populateVideoPlayer(currentUser, sourceId)
                }
            }
            VideoPlayerParams.Type.USERSHOW -> {
                if (currentUser==null || shareData==null) {
                    populateVideoPlayerByRemoteData()
                } else {
                    populateVideoPlayer(currentUser, null)
                }
            }
            else -> {
                populateVideoPlayer(currentUser, null)
            }
        }

        // Snippet videos report a play count
        targetId?.let {targetId->
            videoPlayerType?.let {
                if(it == VideoPlayerParams.Type.SNIPPET) {
                    // Sent in the background and its result is ignored. It runs whether or not the
                    // detail fetch is needed.
                    launchInBackground {
                        VideoPlayCountStatisticRequest(targetId).fetch()
                    }
                }
            }

        }



    }

    /**
     * Called once per successful path, either directly from onCreate or after a detail fetch
     * succeeds. The bars must be in place before the gestures and the player are set up.
     */
    private fun populateVideoPlayer(user: BasicUser?, newsType: String?) {
        populateUser(user)
        initActionsBar(newsType)
        setupGestures()
        initVideoPlayer()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestures() {
        // When comments are disabled, the panel is hidden and no listener is registered, which
        // matches the check in onDestroy.
        if (isCommentEnabled()) {
            val gesture = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    // Returning true makes the touch listeners consume ACTION_DOWN, so the header
                    // and container keep receiving the move events of the same gesture.
                    setTouchAction(VideoPlayerBaseActivity.TouchAction.BOTTOM_BLOCK)
                    return true
                }

                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    if (isCommentsPanelExpanded() && e1 != null) {
                        // A downward drag gives a positive delta. For example, a panel height of
                        // 800 and a 200 pixel drag scroll the panel to y = 600. This only happens
                        // while the panel is expanded and the first event is known.
                        val delta = (e2.rawY - e1.rawY).toInt()
                        commentsPanel().scrollTo(0, commentsPanelHeight() - delta)
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }
            }
            )
            binding.closeCommentIcon.setClickListener {
                hideCommentsPanel()
            }

            // On UP or CANCEL, the touch action is reset and onCommentsPanelReleased is called.
            // The event still goes to the detector, and the detector's result decides whether it
            // is consumed.
            binding.commentHeader.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    setTouchAction(VideoPlayerBaseActivity.TouchAction.NO_ACTION)
                    onCommentsPanelReleased()
                }
                gesture.onTouchEvent(event)
            }
            binding.commentsContainer.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    setTouchAction(VideoPlayerBaseActivity.TouchAction.NO_ACTION)
                    onCommentsPanelReleased()
                }
                gesture.onTouchEvent(event)
            }

            updateCommentCountView()
            CommentStore.register(commentListener)
        } else {
            commentsPanel().hide()
        }
    }

    private fun updateCommentCountView() {
        // The header shows the count through HighlightTextFormatter, while the action bar receives
        // the raw number.
        binding.commentCountText.text = getString(R.string.discovery_video_player_comment_count, HighlightTextFormatter.formatCount(commentCount))
        actionBar.setCommentCount(commentCount)
    }

    /**
     * Every callback first checks that the event's target type equals contentType's value and its
     * target id equals this video's targetId; all other events are ignored.
     */
    private val commentListener = object : CommentStore.Listener {

        // Ids already counted, so the same comment reported twice raises the count only once.
        private val commentIds = mutableSetOf<String>()

        override fun onCommentAdded(comment: CommentDisplay) {
            val isTheSameSubject = comment.comment.targetType == contentType?.value &&
                    comment.comment.targetId == targetId
            if (isTheSameSubject && !commentIds.contains(comment.comment.id)) {
                commentCount++
                commentIds.add(comment.comment.id)
                updateCommentCountView()
            }
        }

        // Replies are not de-duplicated: each matching event adds one.
        override fun onReplyAdded(reply: ReplyDisplay) {
            super.onReplyAdded(reply)
            val isTheSameSubject = reply.targetType == contentType?.value &&
                    reply.targetId == targetId
            if (isTheSameSubject) {
                commentCount++
                updateCommentCountView()
            }
        }

        // Ids already subtracted, so a repeated deletion of the same comment lowers the count only
        // once.
        private val removedIds = mutableSetOf<String>()

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            if (targetType == contentType?.value && targetId == this@DiscoveryFinderVideoPlayerActivity.targetId) {
                // The count from the store overwrites the local one instead of being adjusted.
                commentCount = count
                updateCommentCountView()
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            if (targetType == contentType?.value && targetId == this@DiscoveryFinderVideoPlayerActivity.targetId) {
                if (!removedIds.contains(id)) {
                    removedIds.add(id)
                    // A deleted comment takes its replies with it. For example, a count of 10 with
                    // a replyCount of 3 becomes 6, and the result never goes below 0.
                    commentCount = max(0L, commentCount - 1 - replyCount)
                    updateCommentCountView()
                }
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            super.onReplyDeleted(targetType, targetId, commentId, replyId)
            if (targetType == contentType?.value && targetId == this@DiscoveryFinderVideoPlayerActivity.targetId) {
                // One reply removed, with the count clamped at 0.
                commentCount = max(0L, commentCount - 1)
                updateCommentCountView()
            }
        }
    }

    override fun onDestroy() {
        if (isCommentEnabled()) {
            // Unregistered only under the same condition used to register it in setupGestures.
            CommentStore.unregister(commentListener)
        }
        super.onDestroy()
    }

    private fun populateVideoPlayerByRemoteData() {
        // Each retry runs this whole method again, including the targetId check and the request.
        loadingView().setOnRetryListener {
            populateVideoPlayerByRemoteData()
        }
        // Without a targetId nothing can be fetched, so the screen is built from the arguments
        // alone.
        if (targetId == null) {
            populateVideoPlayer(currentUser, null)
        } else {
            when (videoPlayerType) {
                VideoPlayerParams.Type.ARTICLE, VideoPlayerParams.Type.SNIPPET -> {
                    launchOnMain {
                        loadingView().setLoading()
                        val request = NewsDetailRequest(targetId!!)
                        request.setSilent(true)
                        // On success, the liked flag, share data, comment count and news type are
                        // all replaced by the fetched values before the screen is built. On
                        // failure, the loading view shows the message and offers the retry.
                        when (val result = request.fetchResult(5000)) {
                            is OkResult -> {
                                loadingView().setLoaded()
                                val news = result.data.data.toBuffNews()
                                autoPlay = news.liked == true
                                shareData = news.shareData
                                commentCount = news.commentCount
                                sourceId = news.type.value

                                populateVideoPlayer(news.author, news.type.value)
                            }
                            is MessageResult -> {

                                loadingView().setFailed(result.message)
                            }
                        }.exhaustive
                    }
                }
                VideoPlayerParams.Type.USERSHOW -> {
                    launchOnMain {
                        loadingView().setLoading()
                        val request = UserShowRequest(targetId!!)
                        request.setSilent(true)
                        when (val result = request.fetchResult(5000)) {
                            is OkResult -> {
                                loadingView().setLoaded()
                                val params = result.data.data
                                // Reads the first item of the response, then fills it with the
                                // returned users and goods info before its user is read.
                                val item = params.items[0].toDisplayItem()
                                DisplayUserShowItem.fill(item, params.users, params.goodsInfos)
                                autoPlay = item.userShow.liked
                                shareData = item.userShow.shareData
                                // User shows have no news type, so none is kept for them.
                                sourceId = null
                                populateVideoPlayer(item.user, null)
                            }
                            is MessageResult -> {
                                loadingView().setFailed(result.message)
                            }
                        }.exhaustive
                    }
                }
                else -> populateVideoPlayer(currentUser, null)
            }
        }
    }

    private fun initActionsBar(newsType: String?) {
        // The container is cleared first, so it holds only this action bar.
        actionBarContainer().removeAllViews()
        actionBarContainer().addView(actionBar)
        val likeType = when (videoPlayerType) {
            VideoPlayerParams.Type.ARTICLE -> LikeManager.LikeType.ARTICLE

            // A snippet's like type depends on its news type string. A string matching neither
            // value gives a null like type.
            VideoPlayerParams.Type.SNIPPET -> {
                when (newsType) {
                    NewsType.VIDEO_SNIPPET.value -> {
                        LikeManager.LikeType.VIDEO_SNIPPET
                    }
                    NewsType.SNIPPET.value -> {
                        LikeManager.LikeType.SNIPPET
                    }
                    else -> null
                }
            }

            VideoPlayerParams.Type.USERSHOW -> LikeManager.LikeType.USER_SHOW

            else -> null
        }
        // The like target is the same id the comments use.
        val likeId = targetId
        actionBar.bindComments(hasComments = hasComments, source = commentSource, shareData = shareData,commentProvider = commentProvider)
        actionBar.bindCommentButton(autoPhoneOrientation = isCommentEnabled(), commentsCount = commentCount) {
            // The comments fragment is created once, on the first open
            if (!::commentsFragment.isInitialized && contentType!=null && targetId!=null) {
                // The header height is read when the button is tapped, after layout. For example,
                // a panel height of 900 and a header of 120 give the comment list 780.
                val padding = binding.commentHeader.height
                (binding.commentsContainer.layoutParams as LinearLayout.LayoutParams).let {
                    it.height = commentsPanelHeight() - padding
                    binding.commentsContainer.layoutParams = it
                }
                commentsFragment = CommentsRouter.newFragment(contentType!!, targetId!!, CommentsRouter.Source.FROM_VIDEO)
                supportFragmentManager.beginTransaction().let {
                    it.replace(R.id.commentsFragmentContainer, commentsFragment)
                    it.commit()
                }
            }
            // Runs on every tap, even when no fragment could be created because contentType or
            // targetId is null.
            showCommentsPanel()
        }

        actionBar.bindLike(likeType, likeId, autoPlay)

        launchOnMain {
            // Each full-screen state emitted by the base class is passed on to the action bar.
            // Both of its callbacks toggle the same state.
            fullScreenFlow().collect {
                actionBar.updateFullScreen(it, { toggleFullScreen() }, { toggleFullScreen() })
            }
        }
    }

    /**
     * Replaces the top bar container's content with the author bar. A null user gives a null
     * avatar and nickname.
     */
    private fun populateUser(user: BasicUser?) {
        topBarContainer().removeAllViews()
        topBarContainer().addView(topBar)
        topBar.bind(this, user?.avatar, user?.nickname ) {
            val userId = user?.id
            // The profile opens only for a non-blank user id; otherwise the tap does nothing.
            if (!userId.isNullOrBlank()) {
                ProfileRouter.openProfile(
                    getLaunchableContext().toLaunchable(),
                    userId = userId,
                    game = PersistentConfig.currentGame(),
                    kind = ProfileRouter.ProfileKind.SOCIAL,
                    target = ProfileRouter.ProfileTarget.VIDEOS,
                    activity = this@DiscoveryFinderVideoPlayerActivity
                )
            }
        }

    }
}
