/*
 * Shows a paged, staggered grid of user shows, either for one market goods item (GOODS mode) or
 * for one publisher's page (USER_PAGE mode), both chosen by the serialized router arguments.
 * performRequest builds a UserShowsRequest from the mode, the parent's search text, the filter
 * bar's sort order and gameId, and parseResponse stamps that search text onto each item. Two
 * receivers, registered in onPostInitialize and unregistered in onDestroyView, edit loaded items
 * in place and notify the adapter. After each load or empty result a publish button appears;
 * activity results from the picker, publish and detail screens route onward or refresh rows.
 */
package com.netease.buff.usershow

import com.netease.buff.R
import app.paging.SelectionPolicy
import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.doOnNextLayout
import animation.RotationInterpolator
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.MarketGoodsRouter
import router.UserShowRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.usershow.detail.UserShowDetailFragment
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.netease.buff.usershow.network.response.DisplayMarketUserShowsResponse
import com.netease.buff.usershow.publish.UserShowPickerActivity
import com.netease.buff.usershow.ui.UserShowThumbnailView
import com.netease.buff.usershow.ui.UserShowToolbarView
import app.common.ui.CommentStore
import delegates.fragmentProperty
import ui.dialog.FormEncoder
import settings.ReviewModeSettings
import extensions.clickWithDebounce
import extensions.dimen
import extensions.drawable
import extensions.exhaustive
import extensions.hideWithAnimation
import extensions.invisible
import extensions.onPreDrawOnce
import androidx.core.view.postDelayed
import extensions.setBackgroundCompat
import extensions.show
import extensions.showWithAnimation
import features.AppFeatureFlags
import app.usershow.list.UserShowThumbViewHolder as UserShowThumbnailViewHolder
import outlines.ViewOutlines
import requests.UserShowGoodsRequest
import requests.UserShowsRequest
import app.endpoints.OkResult
import tips.ToastHelper

/**
 * Behaviour forks on userShowThumbnailMode throughout; every when over it lists both modes, so a
 * new mode must be handled in each of them.
 */
@Keep
class UserShowThumbnailsFragment : ListFragment() {

    /** The list's items: every item of this list is a user show. */
    @Suppress("UNCHECKED_CAST")
    private val showItems: List<DisplayUserShowItem> get() = adapter.items as List<DisplayUserShowItem>

    /**
     * Throws if the fragment was created without arguments or without a UserShowThumbnailArgs
     * under "_arg".
     */
    private val args by fragmentProperty {
        arguments!!.getSerializable("_arg") as UserShowRouter.UserShowThumbnailArgs
    }

    private val userShowThumbnailMode by fragmentProperty {
        args.mode
    }

    /**
     * Compared with the logged-in user's id to pick the empty text and to decide whether the
     * owner's upload button is added.
     */
    private val publisherId: String by lazy { args.publisherId }
    /**
     * Null when no goods bytes were passed; if bytes are present but fail to decode, the !! throws
     * on first access.
     */
    internal val goods by lazy { args.goodsBytes?.run { MarketGoods.fromJsonBytes(this)!! } }
    /**
     * Starts as the current game, is replaced in onLazyInit by the argument's game, and later by
     * the filter bar's game switch.
     */
    internal var gameId = PersistentConfig.currentGame
    override val inPager = true
    /**
     * Null whenever the parent is not a UserShowFragment, and the request is then sent without a
     * keyword.
     */
    private val searchText: String?
        get() = (parentFragment as? UserShowFragment)?.searchText

    override val style: ListFragment.ListStyle by lazy {
        when (userShowThumbnailMode) {
            UserShowRouter.UserShowThumbnailMode.GOODS -> ListFragment.ListStyle.STAGGER
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> ListFragment.ListStyle.STAGGER
        }
    }

    /**
     * Each page request asks for 24 shows.
     */
    override val basePageSize: Int = 24

    override val hasSearchBar: Boolean = true

    /**
     * Both modes return false.
     */
    override val monitorGameSwitch: Boolean by lazy {
        when (args.mode) {
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> false
            UserShowRouter.UserShowThumbnailMode.GOODS -> false
        }
    }

    /**
     * A publisher viewing their own page gets the "nothing published" text; with no user logged in
     * the id is null, so others' text is used.
     */
    override val emptyTextResId: Int
        get() {
            return if (publisherId == PersistentConfig.user?.id) {
                R.string.myUserShow_noShowPublished_empty_error3
            } else {
                R.string.tabsFragment_userShows_empty_error1
            }
        }

    /**
     * Read from the endedTextResId getter when the fragment is constructed, so both refer to the
     * same end message.
     */
    override val endedFilteredTextResId: Int = endedTextResId

    override val endedTextResId: Int
        get() = R.string.tabsFragment_userShows_end_message

    /**
     * Both modes give a top margin of 0.
     */
    override val gridsMarginTop: Int by fragmentProperty {
        when (userShowThumbnailMode) {
            UserShowRouter.UserShowThumbnailMode.GOODS -> 0
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> 0
        }
    }

    override val titleTextResId: Int
        get() = R.string.tabsFragment_userShows_title

    override val allowGoTop: Boolean = true

    /**
     * gameId is set before the base lazy init runs, falling back to the current game when the
     * arguments carry none.
     */
    override fun onLazyInit() {
        gameId = args.gameId ?: PersistentConfig.currentGame
        super.onLazyInit()
    }

    /**
     * Items are matched by userShow.id against the comment's target id; counts and comment lists
     * change in place and the whole adapter is then refreshed.
     */
    private val commentReceiver = object : CommentStore.Listener {
        override fun onCommentAdded(comment: CommentDisplay) {
            showItems.firstOrNull { it.userShow.id == comment.comment.targetId }?.apply {
                // For example a show with commentCount 4 becomes 5 and the new comment is appended
                // to its comments (an empty list if it had none).
                commentCount += 1
                comments = comments.orEmpty() + comment
            }
            adapter.notifyDataSetChanged()
        }

        // Only acts if the deleted comment is among the item's loaded comments; otherwise neither
        // the count nor the view changes.
        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            showItems.firstOrNull { it.userShow.id == targetId }?.apply {
                comments?.firstOrNull { it.comment.id == id }?.also {
                    // A comment with 3 replies removes 4 from the count, e.g. 10 becomes 6.
                    commentCount -= 1 + replyCount
                    comments = comments?.minus(it)
                    this@UserShowThumbnailsFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        // Replies only change the count; the item's comment list is left as it is.
        override fun onReplyAdded(reply: ReplyDisplay) {
            showItems.firstOrNull { it.userShow.id == reply.targetId }?.apply {
                commentCount += 1
            }
            adapter.notifyDataSetChanged()
        }

        // Each deleted reply lowers the count by exactly one.
        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            showItems.firstOrNull { it.userShow.id == targetId }?.apply {
                commentCount += -1
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Receives review results; each handler scans the full list, updates every matching show, and
     * refreshes only the last matching position.
     */
    private val userShowReceiver = object : ReviewModeSettings.Listener {
        override fun onPassed(userShowId: String) {
            var index = -1
            showItems.forEachIndexed { i, value ->
                value.takeIf { it.userShow.id == userShowId }?.apply {
                    userShow.state = UserShowItem.ReviewStatus.PASSED.value
                    index = i
                }
            }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }

        // Recommending also marks the show as passed, so one event sets both fields.
        override fun onRecommended(userShowId: String) {
            var index = -1
            showItems.forEachIndexed { i, value ->
                value.takeIf { it.userShow.id == userShowId }?.apply {
                    userShow.state = UserShowItem.ReviewStatus.PASSED.value
                    userShow.recommend = UserShowItem.RecommendStatus.RECOMMEND.value
                    index = i
                }
            }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }

        // Un-recommending likewise marks the show as passed.
        override fun onUnRecommended(userShowId: String) {
            var index = -1
            showItems.forEachIndexed { i, value ->
                value.takeIf { it.userShow.id == userShowId }?.apply {
                    userShow.state = UserShowItem.ReviewStatus.PASSED.value
                    userShow.recommend = UserShowItem.RecommendStatus.UN_RECOMMEND.value
                    index = i
                }
            }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }

        // Once the last show is removed, a forced reload runs so the list can show its empty state
        // or refetch.
        override fun onDeleted(userShowId: String) {
            adapter.removeItem(userShowId)
            if (adapter.isEmpty) {
                reload(true)
            }
        }

        override fun onRemoved(userShowId: String) {
            adapter.removeItem(userShowId)
            if (adapter.isEmpty) {
                reload(true)
            }
        }

        // A tag change reloads the whole list without forcing.
        override fun onTagChanged(userShowId: String, tagId: String) {
            reload()
        }
    }

    /**
     * Built on first access with requireContext(), so the fragment must be attached before the bar
     * is first used.
     */
    private val filterBar by fragmentProperty {
        UserShowToolbarView(requireContext())
    }

    /**
     * Pairs with the registrations in onPostInitialize, so the receivers stop touching the adapter
     * once the view is gone.
     */
    override fun onDestroyView() {
        CommentStore.unregister(commentReceiver)
        ReviewModeSettings.unregister(userShowReceiver)
        super.onDestroyView()
    }

    /**
     * Holds either the image button added to the page (USER_PAGE) or the host activity's bottom
     * view (GOODS); onHidden and onShown animate it.
     */
    private var uploadButton: View? = null

    /**
     * Returns early while finishing, or when goods are known and do not allow publishing; without
     * goods or goodsInfo the check passes.
     */
    internal fun showPublishButton() {
        if (finishing) {
            return
        }
        if (goods?.goodsInfo?.isPublishAllowed() == false) {
            return
        }
        // Needs a login first. With no goods in a game that requires goods, dota2 opens the
        // primary publish route without goods and other games open the picker, whose result comes
        // back under ACTIVITY_PICK_GOODS; otherwise the route is chosen by game with the encoded
        // goods.
        val publishClick: () -> Unit = {
            AppFeatureFlags.requireLogin(buffActivity) {
                if (goods == null && PersistentConfig.appConfigOrDefault.appDataConfig.userShowGamesRequiringGoods.contains(gameId)) {
                    if (gameId == "dota2") {
                        UserShowRouter.routePublishPrimary(this, gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                    } else {
                        UserShowPickerActivity.launch(this, gameId, getString(R.string.newComment_uploadPicture_permission_reason2), false, UserShowPickerActivity.isNotDota2(gameId), false, requestCode = ACTIVITY_PICK_GOODS)
                    }
                } else {
                    when (gameId) {
                        "dota2" -> UserShowRouter.routePublishPrimary(this, FormEncoder.encode(this.goods), gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                        "csgo" -> UserShowRouter.routePublishSecondary(this, FormEncoder.encode(goods), gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                        else -> UserShowRouter.routePublishDefault(this, FormEncoder.encode(goods), gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                    }
                }
                // The tip toast is shown right after the route is started, whichever branch was
                // taken.
                ToastHelper(buffActivity, getString(R.string.userCenter_userShows_publishShowsButton), getString(R.string.userShow_upload_tips1)).show()
            }
        }
        when (userShowThumbnailMode) {
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> {
                // Only the publisher's own page gets the button, and the id lookup keeps the
                // repeated onLoaded/onEmpty calls from adding a second one.
                if (publisherId == PersistentConfig.user?.id && viewListPageRoot.findViewById<View>(R.id.uploadButton) == null) {
                    populateUploadButton(publishClick)
                }
            }
            UserShowRouter.UserShowThumbnailMode.GOODS -> {
                (buffActivity as? MarketGoodsRouter.Host)?.bottomView?.apply {
                    clickWithDebounce(onClick = publishClick)
                    if (shown) {
                        showWithAnimation()
                    }
                    clipToOutline = true
                    ViewOutlines.applyTo(this)
                    setBackgroundCompat(drawable(R.drawable.bg_user_show_publish_button))
                    uploadButton = this
                }
            }
        }
    }

    /**
     * Builds the floating publish button in code and adds it to the list page root, starting
     * hidden until the delayed reveal below.
     */
    private fun populateUploadButton(onClick: () -> Unit) {
        val button = AppCompatImageView(buffActivity)
        button.id = R.id.uploadButton
        button.setImageResource(R.drawable.ic_user_show_publish)
        button.minimumHeight = dimen(R.dimen.social_tap_room)
        button.clipToOutline = true
        ViewOutlines.applyTo(button)
        button.setBackgroundCompat(button.drawable(R.drawable.bg_user_show_publish_button))
        // The state list animator loads the button's elevation changes per state.
        button.stateListAnimator = AnimatorInflater.loadStateListAnimator(button.context, R.animator.state_list_elevation)
        button.clickWithDebounce(onClick = onClick)
        button.invisible()
        // Pop the button in with a spin once the list page has been laid out
        viewListPageRoot.onPreDrawOnce(false) {
            if (!finishing) {
                viewListPageRoot.postDelayed(200L) {
                    if (!finishing) {
                        button.show()
                        // Waits for the button's own pre-draw so width and height are measured; a
                        // 56px-wide button gets pivotX 28, spinning about its centre.
                        button.onPreDrawOnce(false) {
                            if (!finishing) {
                                button.rotation = -180f
                                button.pivotX = button.width / 2f
                                button.pivotY = button.height / 2f
                                button.scaleX = 0f
                                button.scaleY = 0f
                                // From rotation -180 at scale 0 to upright at full size over 500
                                // ms.
                                button.animate().rotation(0f).scaleX(1f).scaleY(1f).setDuration(500L).setInterpolator(RotationInterpolator()).start()
                            }
                        }
                    }
                }
            }
        }
        // The page root is a FrameLayout: the button sits at its bottom end, uploadMargin in from
        // the end and the bottom edges.
        viewListPageRoot.addView(button, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM).apply {
            marginEnd = dimen(R.dimen.uploadMargin)
            bottomMargin = dimen(R.dimen.uploadMargin)
        })
        // The sticky bottom bar takes the height of the MainActivity bottom bar; a height of 0 (no
        // such bar or not yet laid out) leaves it as it was.
        viewStickyBottomBar.apply {
            val bottomBarHeight = (buffActivity as? MainActivity)?.findViewById<View>(R.id.bottomBar)?.height ?: 0
            if (bottomBarHeight != 0) {
                layoutParams.height = bottomBarHeight
                // Reassigning layoutParams makes the view apply the height changed in place above.
                layoutParams = layoutParams
            }
        }
        uploadButton = button
    }

    /**
     * The filter bar is added only when the container is empty; onViewCreated empties it, so a
     * recreated view gets the bar again.
     */
    override fun initSearchBar() {
        super.initSearchBar()
        if (viewSearchBarContainer.childCount == 0) {
            viewSearchBarContainer.addView(filterBar, when (userShowThumbnailMode) {
                // In GOODS mode the bar hugs the end edge, and on a user page it spans the full width.
                UserShowRouter.UserShowThumbnailMode.GOODS -> FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.END)
                UserShowRouter.UserShowThumbnailMode.USER_PAGE -> FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.END)
            })
        }
        // The setup call receives the game as it is at this moment.
        val gameId = this.gameId
        // GOODS mode uses the market goods filter list and a user page uses the general one.
        val filters = when (userShowThumbnailMode) {
            UserShowRouter.UserShowThumbnailMode.GOODS -> FilterHelper.getMarketGoodsFilterList()
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> FilterHelper.getFilterList()
        }.exhaustive
        // Filter changes reload the list; the second callback does nothing in either mode; game
        // switches arrive through filterBarContract.
        filterBar.setup(gameId, userShowThumbnailMode, filters, { reload() }, {
            when (userShowThumbnailMode) {
                UserShowRouter.UserShowThumbnailMode.GOODS, UserShowRouter.UserShowThumbnailMode.USER_PAGE -> Unit
            }.exhaustive
        }, args.filterEnabled, filterBarContract)
        // The parent's toolbar margin is refreshed only after the container's next layout, once
        // the added bar has a size.
        viewSearchBarContainer.doOnNextLayout {
            (parentFragment as? UserShowFragment)?.updateToolbarMargin()
        }
        viewSearchBarContainer.show()
        adapter.refreshHeader()
    }

    /**
     * A game switch from the bar replaces gameId and forces a reload, so the next request uses the
     * new game.
     */
    private val filterBarContract = object : UserShowToolbarView.Listener {
        override fun onGameChanged(newGame: String) {
            this@UserShowThumbnailsFragment.gameId = newGame
            reload(true)
        }
    }

    /**
     * Clears old search bar views, then picks the sort option whose value equals the argument; a
     * null or unmatched argument falls back to DEFAULT_ORDER.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewSearchBarContainer.removeAllViews()
        filterBar.order = args.sortOrder?.run { FilterHelper.SortOption.values().firstOrNull { order -> order.value == this } } ?: DEFAULT_ORDER
        viewList.setBackgroundResource(R.drawable.bg_user_show_list)
    }

    /**
     * Both modes register the comment and review receivers; GOODS mode also sends
     * UserShowGoodsRequest on a worker when the game is not in the requiring-goods list, and its
     * result is not read.
     */
    override fun onPostInitialize() {
        super.onPostInitialize()
        when (userShowThumbnailMode) {
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> {
                CommentStore.register(commentReceiver)
                ReviewModeSettings.register(userShowReceiver)
            }
            UserShowRouter.UserShowThumbnailMode.GOODS -> {
                if (!PersistentConfig.appConfigOrDefault.appDataConfig.userShowGamesRequiringGoods.contains(gameId)) {
                    launchOnWorkers {
                        UserShowGoodsRequest(gameId, goods?.id).send()
                    }
                }
                CommentStore.register(commentReceiver)
                ReviewModeSettings.register(userShowReceiver)
            }
        }.exhaustive
    }

    /**
     * Each load scrolls back to the top, then after 300 ms, if the fragment is still alive and
     * once it is shown, offers the publish button.
     */
    override fun onLoaded() {
        super.onLoaded()
        viewList.layoutManager?.scrollToPosition(0)
        view?.postDelayed(300L) {
            if (!finishing) {
                runOnShown {
                    showPublishButton()
                }
            }
        }
    }

    /**
     * Only GOODS mode hides the button, since there it is the host's shared bottom view; the
     * USER_PAGE button lives inside this page.
     */
    override fun onHidden() {
        super.onHidden()
        if (userShowThumbnailMode == UserShowRouter.UserShowThumbnailMode.GOODS) {
            uploadButton?.hideWithAnimation()
        }
    }

    /**
     * Mirrors onHidden, bringing the host's bottom view back in GOODS mode.
     */
    override fun onShown() {
        super.onShown()
        if (userShowThumbnailMode == UserShowRouter.UserShowThumbnailMode.GOODS) {
            uploadButton?.showWithAnimation()
        }
    }

    /**
     * An empty result gets the same delayed publish button as a load, so an owner with no shows
     * can still publish.
     */
    override fun onEmpty() {
        super.onEmpty()
        view?.postDelayed(300L) {
            if (!finishing) {
                runOnShown {
                    showPublishButton()
                }
            }
        }
    }

    /**
     * The cast relies on performRequest returning DisplayMarketUserShowsResponse; items are
     * stamped before the base class parses them.
     */
    override fun parseResponse(result: OkResult<*>) = run {
        val data = result.data as DisplayMarketUserShowsResponse
        data.items.forEach { it.searchText = searchText }
        super.parseResponse(result)
    }

    /**
     * GOODS mode sends the goods id as a one-element list, the adapter's footer params and the
     * owner, and allows caching; USER_PAGE sends no goods and no footer params. Success is wrapped
     * in DisplayMarketUserShowsResponse and failures are converted as they are.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<DisplayMarketUserShowsResponse> {
        val result = when (userShowThumbnailMode) {
            UserShowRouter.UserShowThumbnailMode.GOODS -> {
                val request = UserShowsRequest(listOf(goods?.id), startPage, pageSize, searchText, filterBar.thumbnailSortOrder.value, adapter.footerParams, gameId, owner = publisherId)
                request.isCacheable = true
                request.execute()
            }
            UserShowRouter.UserShowThumbnailMode.USER_PAGE -> UserShowsRequest(startPage = startPage, pageSize = pageSize, keyword = searchText, featured = filterBar.thumbnailSortOrder.value, gameId = gameId, owner = publisherId).execute()
        }
        return when (result) {
            is OkResult -> OkResult(DisplayMarketUserShowsResponse(result.data))
            is MessageResult -> result.convert()
        }
    }

    /**
     * viewType is ignored; every row is a thumbnail view holder that can launch screens from this
     * fragment.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): UserShowThumbnailViewHolder {
        return UserShowThumbnailViewHolder(UserShowThumbnailView(parent.context), launchable = this)
    }

    companion object {

        /**
         * Result code for the goods picker, answered by routing to publish.
         */
        private const val ACTIVITY_PICK_GOODS = 2

        /**
         * Result code for the publish screens, answered by reloading lists.
         */
        private const val ACTIVITY_PUBLISH = 1

        /**
         * Used when the arguments give no sort order or one that matches no option.
         */
        private val DEFAULT_ORDER = FilterHelper.SortOption.TIME
    }

    /**
     * Request code 0 carries a returned detail screen, whose tags and score are copied onto the
     * matching row; other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ACTIVITY_PICK_GOODS -> {
                if (resultCode == Activity.RESULT_OK) {
                    data ?: return
                    val goods = UserShowPickerActivity.getGoodsFromIntent(data)
                    if (goods != null) {
                        // Routing waits until the fragment is resumed and still requires a login;
                        // the picked goods replace the fragment's own goods.
                        runOnResume {
                            AppFeatureFlags.requireLogin(buffActivity) {
                                when (gameId) {
                                    "dota2" -> UserShowRouter.routePublishPrimary(this, FormEncoder.encode(goods), gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                                    "csgo" -> UserShowRouter.routePublishSecondary(this, FormEncoder.encode(goods), gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                                    else -> UserShowRouter.routePublishDefault(this, FormEncoder.encode(goods), gameId = gameId, requestCode = ACTIVITY_PUBLISH)
                                }
                            }
                        }
                    }
                }
            }
            ACTIVITY_PUBLISH -> {
                if (resultCode == Activity.RESULT_OK) {
                    // This list reloads with force, then every ListFragment in the activity's
                    // fragment manager reloads without force.
                    reload(true)
                    buffActivity.supportFragmentManager.fragments.forEach { fragment ->
                        if (fragment is ListFragment) {
                            fragment.reload()
                        }
                    }
                }
            }
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data ?: return
                    val userShowDisplay = UserShowDetailFragment.fromIntent(data) ?: return
                    val targetIndex = showItems.indexOfFirst { it.userShow.id == userShowDisplay.userShow.id }
                    if (targetIndex != -1) {
                        // The tag list is cleared and refilled in place rather than replaced, then
                        // only that row is refreshed.
                        showItems[targetIndex].userShow.tagIds.clear()
                        showItems[targetIndex].userShow.tagIds.addAll(userShowDisplay.userShow.tagIds)
                        showItems[targetIndex].userShow.score = userShowDisplay.userShow.score
                        adapter.notifyItemChanged(targetIndex)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
