/*
 * Shows one article as a pager with a content tab and an optional comment tab, plus a comment
 * editor bar and share and bookmark icons in the toolbar. After initialization, loadMeta obtains
 * the article either from the fragment arguments or from a cached request, then passes it to
 * applyNews. applyNews binds the toolbar actions and builds the editor layout once. Comment events
 * from CommentStore update a running total, and updateCommentCount uses it to decide whether the
 * editor is visible, whether the comment tab exists and what the tab label says. The editor draft
 * lives in commentEditorState: the reply screen's result changes it, and the state is rendered
 * back into the editor view.
 */
package app.news2

import app.common.ui.CommentStore
import util.SpannableExtensions.append
import kotlinx.coroutines.async
import extensions.color
import extensions.dimen
import utils.fadeIn
import extensions.pagerFragmentTag as findOrCreatePageTag
import extensions.gone
import app.common.onAttached
import extensions.onClick
import extensions.visible
import fragments.BackPressHandler
import delegates.bindView
import app.drawable2.ParticleDrawable
import app.drawable2.ShadowDrawable
import app.endpoints.OkResult
import bookmark.BookmarkListener
import bookmark.BookmarkManager
import features.AppFeatureFlags
import app.like.LikeManager
import tracking.PageName as EntryPoint
import tracking.EntryTracker
import statusbar.StatusBarHelper
import comment.CommentsRequest
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.CommentEditor
import com.netease.buff.comment_reply.model.CommentEditorState
import com.netease.buff.comment_reply.model.CommentPicture
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.comment_reply.ui.activity.CommentActivity
import com.netease.buff.comment_reply.ui.view.CommentEditorView
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.network.MessageResult
import router.CommentRouter
import router.CommentAndReplyRouter
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.R
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.network.response.NewsDetailResponse
import com.netease.buff.widget.util.share.PictureSource
import com.netease.buff.widget.util.share.Share
import com.netease.buff.widget.view.TabItemView
import com.netease.ps.sly.candy.view.NavigationBarView
import news.request.NewsDetailCachedRequest
import ui.dialog.FormEncoder
import ui.dialog.HighlightTextFormatter
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.max
import com.netease.buff.R as CoreR

class ArticleDetailFragment : AbstractTabsFragment() {
    /**
     * Required; the !! throws if the "id" argument is missing, and newInstance always puts it.
     */
    private val articleId by lazy { requireArguments().getString("id")!! }
    /**
     * Present only when newInstance got a non-null jumpCommentId; it is handed to the comment list
     * as commendEntity.
     */
    private val commentId by lazy { requireArguments().getString("comment_id") }
    /**
     * Decides whether autoSwitchTab moves to the second tab and whether bindNewsActions records a
     * content-tab entry.
     */
    private val initialTab by lazy { requireArguments().getSerializable("tab") as NewsRouter.ArticleDetailTab }
    /**
     * Last visibility requested for the editor bar; the comment tracker passes it back so that
     * count changes never alter visibility.
     */
    private var showCommentBar = false
    /**
     * Whether the page list currently includes the comment tab; updateCommentCount compares
     * against it so the adapter is reset only when the tab appears or disappears.
     */
    private var hasCommentTab = false
    /**
     * Ensures the bookmark listener, the page listener and the auto tab switch are added only once
     * per view; onDestroyView clears it.
     */
    private var newsActionsBound = false
    /**
     * Count shown in the comment tab label, read by renderTabText.
     */
    private var commentCount = 0L
    override var gameSwitcher = false

    private var news: BuffNews? = null
    /**
     * Decoded once from the "item" argument; when present, loadMeta uses it and skips the request.
     */
    private val newsFromArgs by lazy { readNews(arguments) }

    /**
     * Reuses the fragment the fragment manager restored under the pager tag for item 0, so
     * recreation does not add a second content page.
     */
    private val contentTab by lazy {
        val title = getString(R.string.content)
        val tag = findOrCreatePageTag(CoreR.id.viewPager, 0L)
        TabPage(childFragmentManager.findFragmentByTag(tag) as NewsDetailFragment? ?: NewsDetailFragment.newInstance(articleId), title, 0L)
    }
    /**
     * Same reuse as contentTab, for item 1; a new list is created only when none was restored.
     */
    private val commentTab by lazy {
        val title = getString(R.string.comment)
        val tag = findOrCreatePageTag(CoreR.id.viewPager, 1L)
        TabPage(childFragmentManager.findFragmentByTag(tag) as BaseFragment? ?: CommentRouter.createCommentList(
            targetType = CommentRouter.TargetType.ARTICLE,
            targetId = articleId,
            mode = CommentRouter.Mode.FROM_ARTICLE,
            commendEntity = commentId
        ), title, 1L)
    }

    /**
     * Keeps this article's comment total from CommentStore events; each handler ignores other
     * target types and ids and publishes through updateCommentCount. The total stays 0 until an
     * add, a delete or onCommentCountChanged arrives.
     */
    private val commentCountTracker = object : CommentStore.Listener {
        var total = 0L
        // Ids already counted, so a repeated event for the same comment changes the total once:
        // deletions are kept in replyIds and additions in commentIds.
        val replyIds = mutableSetOf<String>()
        val commentIds = mutableSetOf<String>()

        private fun publishCount(value: Long) {
            updateCommentCount(show = showCommentBar, count = value)
        }

        override fun onCommentAdded(comment: CommentDisplay) {
            if (comment.comment.targetType == CommentRouter.TargetType.ARTICLE.value
                && comment.comment.targetId == articleId
                && comment.comment.id !in commentIds) {
                total += 1
                commentIds += comment.comment.id
                publishCount(total)
            }
        }

        override fun onReplyAdded(reply: ReplyDisplay) {
            super.onReplyAdded(reply)
            if (reply.targetType == CommentRouter.TargetType.ARTICLE.value && reply.targetId == articleId) {
                total += 1
                publishCount(total)
            }
        }

        override fun onCommentCountChanged(targetType: String, targetId: String, count: Long) {
            if (targetType == CommentRouter.TargetType.ARTICLE.value && targetId == articleId) {
                total = count
                publishCount(total)
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            if (targetType == CommentRouter.TargetType.ARTICLE.value && targetId == articleId
                && id !in replyIds) {
                replyIds += id
                // A deleted comment also removes its replies: total 10 and replyCount 3 gives 10 -
                // 1 - 3 = 6. With total 2, max clamps -2 to 0.
                total = max(0L, total - 1 - replyCount)
                publishCount(total)
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            super.onReplyDeleted(targetType, targetId, commentId, replyId)
            if (targetType == CommentRouter.TargetType.ARTICLE.value && targetId == articleId) {
                // A single reply leaves; max keeps the total from dropping below zero when events
                // arrive before any count is known.
                total = max(0L, total - 1)
                publishCount(total)
            }
        }
    }
    /**
     * Built in code and given an id so the ConstraintSet in setupCommentEditor can refer to it; it
     * starts gone until updateCommentCount shows it.
     */
    private val commentEditorView by bindView {
        CommentEditorView(requireContext()).also {
            it.id = R.id.commentEditor
            it.background = ShadowDrawable(color(R.color.background), it.dimen(R.dimen.cornerRadius))
            it.gone()
        }
    }
    /**
     * Whether it has a parent doubles as the "editor already set up" check in setupCommentEditor.
     */
    private val navigationBarView by bindView {
        NavigationBarView(requireContext()).also {
            it.id = R.id.navigationBar
        }
    }

    /**
     * Draft text and pictures for the editor bar; it is cleared after a successful post and
     * restored when the reply screen returns unposted.
     */
    private val commentEditorState = MutableStateFlow(CommentEditorState())

    /**
     * Refreshes the favorite icon only for bookmark changes to this article's id.
     */
    private val summaryListener = object : BookmarkListener {
        override fun onBookmarkAdded(id: String) {
            if (id != articleId) {
                return
            }
            updateFavoriteIcon()
        }

        override fun onBookmarkRemoved(id: String) {
            if (id != articleId) {
                return
            }
            updateFavoriteIcon()
        }
    }

    /**
     * One drawable is shared across refreshes and restarted each time the bookmarked state is
     * shown.
     */
    private val favoriteDrawable by lazy { ParticleDrawable.createDefault(resources) }

    /**
     * Share and favorite reuse the first two toolbar icon slots of the tabs base.
     */
    private val shareIcon get() = viewToolbarIcon1
    private val favoriteIcon get() = viewToolbarIcon2

    /**
     * Arguments win: with a decoded article, no request is made. A MessageResult returns without
     * applying anything, so the screen keeps its previous state. It runs on initialization and
     * again after login.
     */
    private fun loadMeta() = launchOnUI {
        newsFromArgs?.let {
            applyNews(it)
            return@launchOnUI
        }
        val response = async {
            NewsDetailCachedRequest(articleId).execute()
        }.await()
            .let {
                when (it) {
                    is MessageResult -> return@launchOnUI
                    is OkResult -> it.data as NewsDetailResponse
                }
            }

        applyNews(response.data.toBuffNews())
    }

    /**
     * Runs at most once per view, because later calls find the navigation bar attached and return.
     * The click handler therefore captures the article from the first call.
     */
    private fun setupCommentEditor(news: BuffNews) {
        if (navigationBarView.parent != null) {
            return
        }
        viewTabRootView.addView(navigationBarView)
        viewTabRootView.addView(commentEditorView)
        // Cloning keeps the existing constraints. The added ones stack pager, editor and
        // navigation bar vertically, with the bar pinned to the bottom and both new views spanning
        // the parent's width.
        val constraintSet = ConstraintSet().also {
            it.clone(viewTabRootView)
            it.connect(viewViewPager.id, ConstraintSet.BOTTOM, commentEditorView.id, ConstraintSet.TOP)
            it.connect(commentEditorView.id, ConstraintSet.TOP, viewViewPager.id, ConstraintSet.BOTTOM)
            it.connect(commentEditorView.id, ConstraintSet.BOTTOM, navigationBarView.id, ConstraintSet.TOP)
            it.connect(commentEditorView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            it.connect(commentEditorView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            it.connect(navigationBarView.id, ConstraintSet.TOP, commentEditorView.id, ConstraintSet.BOTTOM)
            it.connect(navigationBarView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.connect(navigationBarView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            it.connect(navigationBarView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }
        constraintSet.applyTo(viewTabRootView)

        // Opens the reply screen with the current draft; request code 0 is the one
        // onActivityResult handles.
        commentEditorView.onClick {
            val text = commentEditorState.value.text
            val goodsId = news.id
            val pictures = CommentPicture.toJson(commentEditorState.value.pictures)
            CommentRouter.reply(
                fragment = this,
                requestCode = 0,
                actionType = CommentAndReplyRouter.PostType.COMMENT.value,
                originalContent = text,
                targetId = goodsId,
                targetType = CommentRouter.TargetType.ARTICLE.value,
                pictures = pictures,
                authorId = news.author.id
            )
        }
        commentEditorView.bindTarget(news.id, LikeManager.LikeType.ARTICLE)
        // Each new draft state is rewritten into the editor text for as long as this UI coroutine
        // runs.
        launchOnUI {
            commentEditorState.collect(CommentEditorBinder(this@ArticleDetailFragment))
        }
    }

    /**
     * The order matters: like state for the article is seeded in LikeManager before the editor is
     * bound to the article with bindTarget.
     */
    private fun applyNews(news: BuffNews) {
        this.news = news

        // A null liked flag counts as not liked.
        LikeManager.setLiked(LikeManager.LikeType.ARTICLE, news.id, news.liked == true, news.likeCount)
        bindNewsActions(news)
        setupCommentEditor(news)
    }

    private fun bindNewsActions(news: BuffNews) {
        // Uses the tracker's current total, which may still be 0 if no count event has arrived
        // yet.
        updateCommentCount(show = news.commentEnabled, count = commentCountTracker.total)

        // The share icon appears only when the article carries share data; otherwise it is hidden.
        shareIcon.let {
            val shareData = news.shareData
            if (shareData != null) {
                it.fadeIn()
                it.onClick {
                    Share.share(
                        view = it,
                        source = PictureSource.NEWS,
                        title = shareData.title,
                        text = shareData.desc,
                        imageUrl = shareData.thumbnail,
                        url = shareData.url
                    )
                }
            } else {
                it.gone()
            }
        }

        favoriteIcon.let {
            // Sets the initial bookmark look without animation; later changes animate through
            // summaryListener.
            updateFavoriteIcon(false)
            it.fadeIn()
            it.onClick {
                // Logged-in users toggle the bookmark, and summaryListener then refreshes the
                // icon. Other users get a login prompt with an empty callback.
                if (AppFeatureFlags.isLoggedIn()) {
                    val goodsId = news.id
                    BookmarkManager.get().setBookmarked(
                        goodsId,
                        !BookmarkManager.get().isBookmarked(goodsId),
                        true
                    )
                } else {
                    AppFeatureFlags.requireLogin(buffActivity) { }
                }
            }
        }
        // Everything in this block is registered once per view, however many times the article is
        // applied.
        if (!newsActionsBound) {
            newsActionsBound = true
            BookmarkManager.get().addListener(summaryListener)
            viewViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Finds the selected page by matching its title against the content and comment
                // strings to pick the tracking entry.
                override fun onPageSelected(position: Int) {
                    val title = createOrFindPagesInfo()[position].title
                    if (title == getString(R.string.content)) {
                        EntryTracker.trackEntry(EntryPoint.DISCOVERY_ARTICLE_CONTENT.value, news.id, news.type.value)
                    } else if (title == getString(R.string.comment)) {
                        EntryTracker.trackEntry(EntryPoint.DISCOVERY_ARTICLE_COMMENT.value, news.id, news.type.value)
                    }
                }
            })
            autoSwitchTab()
        }
        // Article entry and view are tracked on every call, so a reload after login records them
        // again.
        EntryTracker.trackEntry(EntryPoint.DISCOVERY_ARTICLE.value, news.id, news.type.value)
        EntryTracker.trackView(EntryPoint.DISCOVERY_ARTICLE.value, news.id, news.type.value, "view")
        // The pager does not report its starting page as a selection, so an article opened on the
        // content tab records the content entry here.
        if(initialTab == NewsRouter.ArticleDetailTab.CONTENT){
            EntryTracker.trackEntry(EntryPoint.DISCOVERY_ARTICLE_CONTENT.value, news.id, news.type.value)
        }
    }

    /**
     * The comment tab exists when comments are enabled or there is at least one comment. For
     * example, show false and count 3 keeps the tab but hides the editor, while show false and
     * count 0 removes the tab. All tab labels are then redrawn to show the new count.
     */
    private fun updateCommentCount(show: Boolean, count: Long) {
        commentCount = count
        showCommentBar = show

        if(show){
            commentEditorView.visible()
        }else{
            commentEditorView.gone()
        }

        val tabs = show || count > 0
        if (tabs != hasCommentTab) {
            hasCommentTab = tabs
            adapter.setPages(createOrFindPagesInfo())
        }
        (0 until viewTabs.childCount).forEach { renderTabText(it, viewTabs.itemViewAt(it)) }
    }

    /**
     * Reads the bookmark state for articleId. A bookmarked article shows the particle drawable,
     * started with the given animate flag; otherwise it shows the plain icon. isSelected mirrors
     * the state.
     */
    fun updateFavoriteIcon(animate: Boolean = true) {
        val goodsId = articleId
        favoriteIcon.let {
            if (BookmarkManager.get().isBookmarked(goodsId)) {
                val icon = favoriteDrawable.also { it.start(animate) }
                it.setImageDrawable(icon)
                it.isSelected = true
            } else {
                it.setImageResource(R.drawable.ic_favorite)
                it.isSelected = false
            }
        }
    }

    /**
     * Content is always at position 0 and comments at 1, matching renderTabText and autoSwitchTab.
     */
    override fun createOrFindPagesInfo(): List<TabPage> {
        return if (hasCommentTab) listOf(contentTab, commentTab) else listOf(contentTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        StatusBarHelper.setLightStatusBar(buffActivity.window, false)

        // The page's own bar (the screen shows its back and title) is hidden but keeps its row, where the tabs sit.
        viewToolbar.visibility = View.INVISIBLE

        shareIcon.let {
            it.setImageResource(R.drawable.ic_share)
            it.setColorFilter(color(R.color.tint))
        }

        favoriteIcon.let {
            it.setImageResource(R.drawable.ic_favorite)
            it.setColorFilter(color(R.color.tint))
        }

        // Paired with the unregister call in onDestroyView, so the tracker listens only while a
        // view exists.
        CommentStore.register(commentCountTracker)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only code 0 from the editor click is handled here. A null result leaves the draft
        // unchanged; a posted comment clears it, and anything else keeps content, pictures and
        // sell orders for the next edit.
        if(requestCode == 0){
            if (data != null) {
                val editor = CommentActivity.editorFromResult(data) as CommentEditor
                if (editor.posted != null) {
                    buffActivity.toastLong(getString(R.string.commentSent), false)
                    commentEditorState.value = CommentEditorState()
                } else {
                    commentEditorState.value = CommentEditorState(editor.content, editor.pictures, editor.sellOrders)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Position 1 shows the formatted count when it is positive and the plain label otherwise. Any
     * position beyond 1 throws.
     */
    override fun renderTabText(pos: Int, view: TabItemView) {
        when(pos){
            0 -> {
                view.textView.text =  adapter.pages[pos].title
            }
            1 -> {
                view.textView.text =  if(commentCount > 0) getString(R.string.commentCount, HighlightTextFormatter.formatCount(commentCount)) else getString(R.string.comment)
            }
            else -> throw IllegalArgumentException()
        }
    }


    /**
     * Clearing newsActionsBound lets the next view register its listeners and page callbacks
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        CommentStore.unregister(commentCountTracker)
        BookmarkManager.get().removeListener(summaryListener)
        newsActionsBound = false
    }

    /**
     * Starts loading the article. For a logged-in user, it also requests the article's first
     * comment page with a page size of 1 on a worker.
     */
    override fun onInitialized() {
        super.onInitialized()
        loadMeta()

        if (AppFeatureFlags.isLoggedIn()) {
            launchOnWorkers {
                CommentsRequest(
                    targetType = CommentRouter.TargetType.ARTICLE,
                    targetId = articleId,
                    page = 1,
                    pageSize = 1
                ).execute()
            }
        }
    }

    /**
     * After login, both the article metadata and the content page are loaded again.
     */
    override fun onLoggedIn() {
        super.onLoggedIn()
        loadMeta()
        // contentTab always holds a NewsDetailFragment, either restored or newly created.
        val fragment = contentTab.fragment as NewsDetailFragment
        fragment.reloadPage()
    }

    /**
     * lazyInit is set before the base creates the view, so the base sees the new value.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        lazyInit = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The entry at the pager's current position gets first chance if it implements
     * BackPressHandler. getOrNull gives null for an out-of-range index, which falls through to the
     * base.
     */
    override fun onBackPressed(): Boolean {
        val current = createOrFindPagesInfo().getOrNull(viewViewPager.currentItem)
        if (current is BackPressHandler && current.onBackPressed()) {
            return true
        }

        return super.onBackPressed()
    }

    /**
     * For any initial tab other than CONTENT, this waits until the tabs are attached and then 500
     * ms more. It clicks the second tab only if exactly two tabs exist, meaning the comment tab is
     * present.
     */
    private fun autoSwitchTab(){
        if (initialTab != NewsRouter.ArticleDetailTab.CONTENT) {
            viewTabs.onAttached {
                delay(500)
                if(viewTabs.childCount == 2){
                    viewTabs.itemViewAt(1).callOnClick()
                }
            }
        }
    }

    companion object {
        /**
         * Returns null when there are no arguments or no "item" string.
         */
        fun readNews(arguments: Bundle?): BuffNews? {
            return arguments?.getString("item")?.let {
                FormEncoder.decode(it, BuffNews::class.java)
            }
        }

        /**
         * comment_id is stored only when jumpCommentId is non-null, so commentId stays null
         * otherwise.
         */
        fun newInstance(id: String, news: BuffNews, tab: NewsRouter.ArticleDetailTab, jumpCommentId: String?): ArticleDetailFragment {
            val fragment = ArticleDetailFragment()
            fragment.arguments = Bundle().also {
                it.putString("id", id)
                it.putString("item", FormEncoder.encode(news))
                it.putSerializable("tab", tab)
                if(jumpCommentId != null){
                    it.putString("comment_id", jumpCommentId)
                }
            }
            return fragment
        }
    }

    /**
     * Renders the draft as its text followed by one bracketed label per picture; text "Nice" with
     * pictures labelled a and b shows "Nice[a][b]".
     */
    private class CommentEditorBinder(private val fragment: ArticleDetailFragment) : FlowCollector<CommentEditorState> {
        override suspend fun emit(value: CommentEditorState) {
            setCommentText(value)
        }

        private fun setCommentText(commentEditorState: CommentEditorState) {
            fragment.commentEditorView.viewText.text = SpannableStringBuilder().also { builder ->
                append(builder, commentEditorState.text)
                commentEditorState.pictures.forEach { picture ->
                    append(builder, "[${picture.label}]")
                }
            }
        }
    }
}
