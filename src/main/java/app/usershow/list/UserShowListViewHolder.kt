/*
 * Binds one DisplayUserShowItem into a UserShowDetailItemView row: author, description, a sized
 * image, the review-state or GIF label, moderation buttons, replies, a goods grid, like, a "more"
 * menu, a follow button and tags. Click listeners are set once in init and read the lateinit
 * userShowItem, which each bind call replaces, so a tap acts on the item bound last and bind must
 * run before any tap. The constructor flags decide which parts show and whether taps open the
 * detail page. In bind, the moderation branch yields a passed flag that picks review tags or
 * replies, sets what a description tap does, and goes to the grid adapter.
 */
package app.usershow.list

import extensions.dimen
import util.dpToPx
import util.getColor
import util.getDrawable
import util.getString
import extensions.hide
import extensions.launchOnUI
import extensions.loadImage
import extensions.setOnClick
import extensions.show
import util.showSnackbar
import extensions.toLaunchable
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder
import ui.dialog.HighlightTextFormatter
import ui.dialog.ImageUrlResolver
import app.popup.menu.PopupMenu
import report.ReportHelper
import requests.DeleteUserShowRequest
import app.like.LikeManager
import app.userinfo.config.UserInfoConfigStore
import decoration.GridSpacingDecoration
import app.endpoints.OkResult
import app.listing.router.ActivityNavigator
import app.listing.router.GridItemsPagerLaunchable
import app.listing.router.ProfileRouter
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.ImageGalleryParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.usershow.PreviewButtonListener
import com.netease.buff.R
import com.netease.buff.usershow.modify.UserShowModifyActivity
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.netease.buff.usershow.ui.UserShowDetailItemView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R as CoreR
import com.netease.buff.databinding.UserShowDetailItemBinding
import image.BannerImageCallback
import display.ScreenUtils
import com.netease.buff.widget.util.share.PictureSource
import settings.ReviewModeSettings
import features.AppFeatureFlags as LoginHelper
import usershow.tags.TagListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import tracking.PageViewTracker
import gallery.GalleryModels

/**
 * The viewPool is shared with the goods grid of every row built with it, and goodsViewType is
 * handed to the grid adapter unchanged.
 */
class UserShowListViewHolder(
    private val launchable: ActivityLaunchable,
    private val view: UserShowDetailItemView,
    viewPool: RecyclerView.RecycledViewPool,
    goodsViewType: Int,
    private val reviewCallback: PreviewButtonListener,
    private val showComment: Boolean = true,
    private val showMore: Boolean = true,
    private val showLike: Boolean = true,
    private val jumpToDetail: Boolean = true,
    private val markRelatedSearchText: Boolean = false, private val showFollowButton: Boolean = true,
    private val onFollowClick: ((position: Int, item: DisplayUserShowItem) -> Unit)? = null,
    private val onFollowDeleteClick: ((item: DisplayUserShowItem) -> Unit)? = null,
    private val detailPageHeader: Boolean = false,
    private val showTagLabel: () -> Boolean = { false },
    private val onTagClick: (tag: String) -> Unit = {}
) : BaseUserShowViewHolder(view) {

    companion object {

    }

    // Although lazy, this is read during construction, because imageWidth below calls
    // requireBinding(), so the binding is always resolved before init runs.
    private val binding = lazy {
        view.binding
    }

    // Written only by bind and read by every click handler set in init; a tap before the first
    // bind throws UninitializedPropertyAccessException.
    private lateinit var userShowItem: DisplayUserShowItem

    private val adapter = UserShowGridAdapter(goodsViewType, launchable)

    private val itemDecoration = GridSpacingDecoration(view.dimen(R.dimen.goods_grid_spacing), false)

    private val screenWidth: Int = ScreenUtils.getWidthPixels(view.context)

    private val placeholder: Drawable = BannerImageCallback(view.getDrawable(R.drawable.image_placeholder))

    // Screen width minus the container's start margin counted twice, e.g. a 1080 px screen with a
    // 16 px start margin gives 1048 px. The cast throws ClassCastException if the container's
    // layout params are not MarginLayoutParams.
    private val imageWidth: Int = screenWidth - requireBinding().container.layoutParams.run {
        (this as ViewGroup.MarginLayoutParams).marginStart * 2
    }

    init {
        view.setPadding(0, 0, 0, view.resources.dpToPx(12))

        val context = view.context
        requireBinding().goodsList.run {
            // Four goods per grid row, with 20 items prefetched. The pool set just below lets rows
            // reuse each other's goods views.
            layoutManager = GridLayoutManager(context, 4).apply {
                initialPrefetchItemCount = 20
            }
            addItemDecoration(itemDecoration)
            adapter = this@UserShowListViewHolder.adapter
            setRecycledViewPool(viewPool)
        }

        requireBinding().like.apply {
            setTag(R.id.like_tag, true)

            setOnClick {
                // Toggles against LikeManager's cached state: a show with no cached state counts
                // as not liked, so the first tap likes it. The page view is tracked with "Like" or
                // "Dislike" before the new state is set and synced to the server.
                LoginHelper.requireLogin(view.context) {
                    val showId = userShowItem.userShow.id
                    val state = LikeManager.getLike(showId)
                    val like = !(state?.isLiked ?: false)

                    // Hard cast: a context that is not a BuffActivity throws here.
                    val activity = view.context as BuffActivity
                    PageViewTracker(activity, activity.getPvTitleOrEmpty(), if (like) "Like" else "Dislike").track()
                    LikeManager.setLiked(LikeManager.LikeType.USER_SHOW, showId, like, syncToServer = true)
                }
            }
        }

        requireBinding().state.setBackgroundColor(getColor(R.color.state_label_background))

        requireBinding().image.also { image ->
            image.setOnClick {
                // Only the viewer's own shows in the PASSED state open the gallery with onlySelf and canModify set.
                val onlySelf = userShowItem.userShow.state == UserShowItem.ReviewStatus.PASSED.value &&
                    userShowItem.userShow.userId == PersistentConfig.user?.id
                GridItemsPagerLaunchable.launch(
                    view.context.toLaunchable(),
                    params = listOf(GalleryModels.EmojiPreviewParams(userShowItem.userShow.iconUrl)),
                    initPosition = 0,
                    user = userShowItem.user,
                    showId = userShowItem.userShow.id,
                    imageShowType = ImageGalleryParams.GallerySourceType.USERSHOW.value,
                    onlySelf = onlySelf,
                    canModify = onlySelf,
                    source = PictureSource.USER_SHOW
                )
            }
            // The replies view gets a detail-page listener only when both flags are set. Otherwise
            // it is hidden here and never given a listener, even if bind later fills it through
            // bindReplies.
            if (showComment && jumpToDetail) {
                requireBinding().replies.setOnClick {
                    ActivityNavigator.openUserShowDetail(launchable, userShowItem.userShow.id, encodedItem = FormEncoder.encode(userShowItem))
                }
            } else {
                requireBinding().replies.hide()
            }

            // Shared by avatar and nickname. It opens the author's social profile on the shows
            // tab, and the as? cast passes null as the activity when the context is not a
            // BuffActivity.
            val jumpUserInfo: () -> Unit = {
                val context = view.context
                ProfileRouter.openProfile(
                    context.toLaunchable(),
                    userId = userShowItem.userShow.userId,
                    game = userShowItem.userShow.game,
                    kind = ProfileRouter.ProfileKind.SOCIAL,
                    target = ProfileRouter.ProfileTarget.SHOWS,
                    activity = context as? BuffActivity
                )
            }
            requireBinding().avatar.setOnClick {
                jumpUserInfo()
            }
            requireBinding().nickname.setOnClick {
                jumpUserInfo()
            }
        }

        requireBinding().ipLocation.setOnClick {
            // The persisted flag is cleared before the dialog opens, so the hint shows on the
            // first tap only and later taps do nothing.
            if (PersistentConfig.firstHintIpLocation) {
                PersistentConfig.firstHintIpLocation = false
                DialogBuilderHelper.create(requireBinding().ipLocation.context)
                    .setTitle(getString(CoreR.string.login_need_description))
                    .setCancelable(true)
                    .show()
            }
        }

        requireBinding().more.also { more ->
            more.setOnClick {

                // The menu is rebuilt on each tap from the current item. FOLLOW_DELETE appears
                // only when social follow is allowed and the author is followed, and then DELETE
                // or REPORT is added, depending on whether the show is the viewer's own. Example:
                // a followed author's show from someone else gives [FOLLOW_DELETE, REPORT].
                val list = mutableListOf<PopupMenu.PostActionType>()

                if (UserInfoConfigStore.allowSocialFollowUser) {
                    if (userShowItem.followed) {
                        list.add(PopupMenu.PostActionType.FOLLOW_DELETE)
                    }
                }

                if (userShowItem.userShow.userId == PersistentConfig.user?.id) {
                    list.add(PopupMenu.PostActionType.DELETE)
                } else {
                    list.add(PopupMenu.PostActionType.REPORT)
                }
                PopupMenu.show(view.context, requireBinding().more, list, userShowItem) { anchorView, postActionType, item ->
                    when (postActionType) {
                        // The unfollow callback gets the holder's current userShowItem, while
                        // REPORT and DELETE use the item passed back by the menu.
                        PopupMenu.PostActionType.FOLLOW_DELETE -> onFollowDeleteClick?.invoke(userShowItem)
                        PopupMenu.PostActionType.REPORT -> ReportHelper.report(anchorView.context, ReportHelper.ReportType.PREVIEW, item.userShow.id, {
                            anchorView.showSnackbar(this@UserShowListViewHolder.getString(R.string.report_hint2))
                        }, { message ->
                            anchorView.showSnackbar(message)
                        })
                        PopupMenu.PostActionType.DELETE -> {
                            DialogBuilderHelper.create(anchorView.context)
                                .setTitle(anchorView.getString(R.string.delete_user_show_hint))
                                .setPositiveButton(R.string.ok) { _, _ ->
                                    this.launchOnUI {
                                        // The delete request runs inside the outer launchOnUI and
                                        // its result is handled in a nested launchOnUI. A
                                        // MessageResult shows its message in a snackbar, and an
                                        // OkResult has no effect in this holder.
                                        val res = DeleteUserShowRequest(item.userShow.id, PersistentConfig.getCurrentAppId()).execute()
                                        launchOnUI {
                                            when (res) {
                                                is MessageResult<*> -> anchorView.showSnackbar(res.message)
                                                is OkResult<*> -> {
                                                }
                                            }
                                        }
                                    }
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .setCancelable(false).show()
                        }
                        else -> {

                        }
                    }
                }
            }
        }

        // Without jumpToDetail the row still gets a listener, but an empty one, so tapping the row
        // opens nothing.
        if (jumpToDetail) {
            view.setOnClick {
                ActivityNavigator.openUserShowDetail(launchable, userShowItem.userShow.id, encodedItem = FormEncoder.encode(userShowItem))
            }
        } else {
            view.setOnClick {}
        }
    }

    /** The show's tags, in a row under the description; a tap hands the tag to onTagClick. */
    private val tagLabelAdapter by lazy {
        TagListAdapter(onTagClick).also {
            requireBinding().tagLabelList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            requireBinding().tagLabelList.adapter = it
        }
    }

    private fun requireBinding(): UserShowDetailItemBinding {
        return binding.value
    }

    // bind passes item.canFollow as showFollowButton. A followed state makes the button selected,
    // disabled and labelled as already followed, and the isSelected check in its listener ignores
    // taps while it is selected.
    fun bindFollowButton(showFollowButton: Boolean, hasFollowed: Boolean, onFollowClick: () -> Unit) {
        val followButton = requireBinding().followButton
        if (showFollowButton) {
            followButton.show()

            followButton.isSelected = hasFollowed
            followButton.isEnabled = hasFollowed.not()
            followButton.text = if (hasFollowed) followButton.getString(R.string.follow_status_already) else followButton.getString(R.string.follow_status_follow)
            followButton.setOnClick {
                if (followButton.isSelected)
                    return@setOnClick
                onFollowClick()
            }
        } else {
            followButton.hide()
        }
    }

    // Called for each bound position and must run before any listener fires. It replaces
    // userShowItem first so the init listeners see the new item.
    override fun bind(dataPosition: Int, item: DisplayUserShowItem) {
        this.userShowItem = item
        requireBinding().also { viewBinding ->
            view.bindAvatar(item.user?.avatar, item.user?.avatarDecoration)
            view.bindUserName(item.user)

            val text = displayText(item.userShow.description)
            when {
                text.isBlank() -> viewBinding.desc.hide()
                else -> {
                    viewBinding.desc.show()
                    // Matches are highlighted only when markRelatedSearchText is on and searchText
                    // is non-blank; otherwise the plain text is shown.
                    viewBinding.desc.text = if (markRelatedSearchText && item.searchText != null && !item.searchText!!.isBlank()) {
                        HighlightTextFormatter.highlight(text, item.searchText!!, getColor(R.color.text_highlight))
                    } else {
                        text
                    }
                }
            }

            // The aspect ratio comes from the item's own image dimensions. The height for the
            // fixed imageWidth then sizes both the resolved URL (only the second value of the
            // resolver's pair is used) and the image load.
            viewBinding.image.setAspectRatio(item.imageWidth.toFloat() / item.imageHeight.toFloat())
            val height = viewBinding.image.heightForWidth(imageWidth)
            val imageUrl = ImageUrlResolver.resolve(item.userShow.iconUrl, item.isGif, imageWidth, height, false).second

            viewBinding.image.loadImage(imageUrl, placeholder, false, centerCrop = true, width = imageWidth, height = height)

            // Only a non-PASSED show with non-blank stateText gets the state label. Showing it
            // hides the GIF label, so at most one of the two is visible, and the black background
            // replaces the color set in init.
            val state = if (item.userShow.state != UserShowItem.ReviewStatus.PASSED.value) item.userShow.stateText else null
            when {
                !state.isNullOrBlank() -> {
                    viewBinding.state.setBackgroundColor(Color.BLACK)
                    viewBinding.state.setTextColor(Color.WHITE)
                    viewBinding.state.show()
                    viewBinding.state.text = item.userShow.stateText
                    viewBinding.gif.hide()
                }
                else -> {
                    viewBinding.state.hide()
                    if (item.isGif) {
                        viewBinding.gif.show()
                        viewBinding.gif.setBackgroundColor(getColor(R.color.gif_label_background))
                    } else {
                        viewBinding.gif.hide()
                    }
                }
            }

            // Reviewers and recommenders get moderation buttons depending on the show's state
            val passed: Boolean = if (PersistentConfig.user?.userShowReviewEnable == true) {
                // Reviewer branch. PENDING gets reject-again, pass and recommend. REJECTED hides
                // reject and gets pass and recommend. PASSED gets reject and recommend, with pass
                // hidden, only while review mode is on. Every other case hides all action buttons
                // and yields false.
                when (item.userShow.state) {
                    UserShowItem.ReviewStatus.PENDING.value -> {
                        view.bindRejectAgainButton(item, reviewCallback)
                        view.bindPassButton(item, reviewCallback)
                        view.bindRecommendButton(item, reviewCallback)
                        true
                    }
                    UserShowItem.ReviewStatus.REJECTED.value -> {
                        viewBinding.reject.hide()
                        view.bindPassButton(item, reviewCallback)
                        view.bindRecommendButton(item, reviewCallback)
                        true
                    }
                    UserShowItem.ReviewStatus.PASSED.value -> {
                        if (ReviewModeSettings.isEnabled()) {
                            viewBinding.pass.hide()
                            view.bindRejectButton(item, reviewCallback)
                            view.bindRecommendButton(item, reviewCallback)
                            true
                        } else {
                            view.hideActionButtons()
                            false
                        }
                    }
                    else -> {
                        view.hideActionButtons()
                        false
                    }
                }
            } else if (PersistentConfig.user?.userShowReviewAndRecommendEnable == true) {
                // Recommend-and-review branch. It never offers recommend. PENDING gets
                // reject-again and pass, REJECTED gets pass only, and PASSED gets reject only, and
                // only when the show is unrecommended and review mode is on. Every other case
                // hides the buttons and yields false.
                when (item.userShow.state) {
                    UserShowItem.ReviewStatus.PENDING.value -> {
                        viewBinding.recommend.hide()
                        view.bindRejectAgainButton(item, reviewCallback)
                        view.bindPassButton(item, reviewCallback)
                        true
                    }
                    UserShowItem.ReviewStatus.REJECTED.value -> {
                        viewBinding.reject.hide()
                        viewBinding.recommend.hide()
                        view.bindPassButton(item, reviewCallback)
                        true
                    }
                    UserShowItem.ReviewStatus.PASSED.value -> {
                        if (item.userShow.recommend == UserShowItem.RecommendStatus.UN_RECOMMEND.value && ReviewModeSettings.isEnabled()) {
                            viewBinding.pass.hide()
                            viewBinding.recommend.hide()
                            view.bindRejectButton(item, reviewCallback)
                            true
                        } else {
                            view.hideActionButtons()
                            false
                        }
                    }
                    else -> {
                        view.hideActionButtons()
                        false
                    }
                }
            } else {
                view.hideActionButtons()
                false
            }

            // When moderation buttons are shown, replies give way to review tags, and a
            // description tap opens the modify screen for this item with its game and 0.
            if (passed) {
                view.bindReviewTags(item)
                view.hideReplies()
                viewBinding.desc.setOnClick {
                    UserShowModifyActivity.launch(launchable, item, item.userShow.game, 0)
                }
            } else {
                view.hideReviewTags()
                if (showComment) {
                    view.bindReplies(item.comments, item.commentCount, item.user?.id)
                } else {
                    view.hideReplies()
                }

                // The listener is always replaced so that an earlier moderation listener does not
                // linger after recycling. With jumpToDetail off, a tap does nothing.
                viewBinding.desc.setOnClick {
                    if (jumpToDetail) {
                        ActivityNavigator.openUserShowDetail(launchable, userShowItem.userShow.id, encodedItem = FormEncoder.encode(userShowItem))
                    }
                }
            }

            // The goods grid gets the same passed flag as the rest of the row.
            adapter.setUserShowData(item, passed)

            if (showLike) {
                view.setLike(item.userShow.id)
            } else {
                viewBinding.like.hide()
            }

            if (showMore) {
                viewBinding.more.show()
            } else {
                viewBinding.more.hide()
            }

            // Both ids must match and be non-null, so a signed-out viewer and a show with no user
            // do not count as the viewer's own.
            val isMine = item.user?.id == PersistentConfig.user?.id && item.user?.id != null

            if (UserInfoConfigStore.allowSocialFollowUser && showFollowButton && !isMine) {
                // The follow callback reports dataPosition as captured at this bind, not the
                // holder's current adapter position.
                bindFollowButton(item.canFollow, item.followed) {
                    onFollowClick?.invoke(dataPosition, item)
                }
            } else {
                requireBinding().followButton.hide()
            }

            // The first time tags are shown, the lazy tagLabelAdapter is created and attaches its
            // horizontal layout manager and itself to tagLabelList; later binds only replace the
            // tags.
            if (showTagLabel() && item.tags.isNotEmpty()) {
                requireBinding().tagLabelList.show()
                tagLabelAdapter.replaceTags(item.tags)
            } else {
                requireBinding().tagLabelList.hide()
            }

        }
    }

}
