/*
 * Shows the header of a topic post's detail page: author, time, IP location, summary, related
 * goods and sell orders, a picture grid, content, topic, a "more" menu and a follow button.
 * bindPost stores the post and its callbacks in fields. The click listeners are set up once in
 * init and read those fields at tap time, so they always act on the post bound last.
 * PictureAdapter lays pictures out as one full-width item or as a three-column grid, and the
 * layout manager's span lookup reads the adapter's flag to match. bind wraps bindPost with
 * following through FollowManager.
 */
package com.netease.buff.topic.view

import app.common.CommonStringRes
import ui.dialog.DialogBuilderHelper
import app.discovery.DiscoveryRelatedGoods
import display.ScreenUtils
import gallery.GalleryModels
import app.holder.GridPictureViewHolder
import app.holder.SinglePictureViewHolder
import app.listing.router.ActivityNavigator
import app.listing.router.GoodsRouter
import app.listing.router.PostRouter
import app.listing.router.ProfileRouter
import com.netease.buff.widget.util.share.PictureSource
import app.popup.PostMenuPresenter
import app.popup.menu.PopupMenu
import app.resources.ColorRes
import res.StringRes
import app.shared.SharedStringRes
import decoration.GridSpacingDecoration
import app.userinfo.config.UserInfoConfigStore
import util.dpToPx
import util.findActivity
import app.util.findActivityLaunchable
import extensions.getColorCompat
import extensions.getFormattedString
import util.getString
import extensions.hide
import extensions.inflater
import extensions.setOnClick
import dc.nameColor
import extensions.show
import android.content.Context
import android.widget.Toast
import app.like.FollowManager
import util.CoroutineLauncher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.ImageGalleryParams
import com.netease.buff.news.model.NewsPicture
import com.netease.buff.databinding.PictureItemBinding
import com.netease.buff.databinding.TopicPostDetailHeaderBinding
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.model.Topic

class TopicPostDetailHeaderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Stays null until bindPost runs; every click listener below does nothing while it is null.
     */
    private var post: BuffTopicPost? = null
    /**
     * Chooses which of the two menu-building branches runs when "more" is tapped.
     */
    private var editMode = false
    private var launchTopicDetail: ((String?, Topic?) -> Unit)? = null
    private var onFollowClick: (() -> Unit)? = null
    private var onFollowDeleteClick: (() -> Unit)? = null

    /**
     * Keeps its own copy of the bound post's pictures; the gallery it opens is built from that
     * copy, not from the post.
     */
    class PictureAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            private const val TYPE_SINGLE = 0
            private const val TYPE_GRID = 1
        }
        private var post: BuffTopicPost? = null
        private var singleItem = false
        private val pictures = mutableListOf<NewsPicture>()
        fun isSingleItem() = singleItem
        /**
         * A null picture list becomes an empty one. singleItem is true only for exactly one
         * picture, e.g. 1 picture gives single and 0 or 3 give grid. The whole set is refreshed
         * because the view type of every item can change with the count.
         */
        fun bindPictures(item: BuffTopicPost) {
            pictures.clear()
            pictures += item.pictures ?: arrayListOf()
            this.post = item
            this.singleItem = pictures.size == 1
            this.notifyDataSetChanged()
        }

        override fun getItemCount() = pictures.size

        /**
         * Every position gets the same type, taken from singleItem, so the list never mixes single
         * and grid holders.
         */
        override fun getItemViewType(position: Int) = if (singleItem) TYPE_SINGLE else TYPE_GRID

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = PictureItemBinding.inflate(parent.inflater())
            // Example at density 3 on a 1080px screen: content width 1080 - 36*2 = 1008, spacing
            // 12, single width 1008 - 24 = 984, grid cell 984 / 3 = 328.
            val maxContentWidth = ScreenUtils.screenWidth(context) - context.resources.dpToPx(12) * 2
            val horizontalSpacing = context.resources.dpToPx(4).toFloat()
            val maxSinglePicWidth = maxContentWidth - horizontalSpacing - horizontalSpacing
            val maxGridPicWidth = maxSinglePicWidth / 3
            // Both holders open the same gallery with all pictures, starting at the tapped index,
            // and differ only in their width limit. Any other view type throws.
            return when (viewType) {
                TYPE_SINGLE -> SinglePictureViewHolder(binding, maxSinglePicWidth.toInt()) { index ->
                    post?.let { current ->
                        ActivityNavigator.openGallery(
                            launchable = parent.context.findActivity(),
                            pictures = pictures.map { data -> GalleryModels.EmojiPreviewParams(data.url) }.toMutableList(),
                            position = index,
                            user = current.author,
                            content = current.content,
                            type = "topic_post",
                            detailPage = true,
                            orientationCheck = true,
                            pictureSource = PictureSource.TOPIC_POST,
                            buffPost = current.shareData
                        )
                    }
                }
                TYPE_GRID -> GridPictureViewHolder(binding, maxGridPicWidth.toInt()) { index ->
                    post?.let { current ->
                        ActivityNavigator.openGallery(
                            launchable = parent.context.findActivity(),
                            pictures = pictures.map { data -> GalleryModels.EmojiPreviewParams(data.url) }.toMutableList(),
                            position = index,
                            user = current.author,
                            content = current.content,
                            type = "topic_post",
                            detailPage = true,
                            orientationCheck = true,
                            pictureSource = PictureSource.TOPIC_POST,
                            buffPost = current.shareData
                        )
                    }
                }
                else -> throw IllegalArgumentException("wrong viewType: $viewType")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are left unbound.
            when (holder) {
                is SinglePictureViewHolder -> holder.bind(pictures[position])
                is GridPictureViewHolder -> holder.bind(position, pictures[position])
            }
        }
    }

    /**
     * Inflated into this layout on first access, which happens in init.
     */
    private val binding by lazy { TopicPostDetailHeaderBinding.inflate(LayoutInflater.from(context), this, true) }
    private val adapter by lazy { PictureAdapter(context) }
    /**
     * The grid has 3 spans. A single picture spans all 3 (full width); otherwise each picture
     * takes 1, giving 3 per row. The lookup asks the adapter at layout time, so it follows the
     * latest bindPictures.
     */
    private val layoutManager by lazy {
        GridLayoutManager(binding.root.context, 3, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.isSingleItem()) 3 else 1
                }
            }
        }
    }

    init {
        binding.picsList.adapter = adapter
        binding.picsList.layoutManager = layoutManager
        // Uses the same 3 columns and 4dp spacing that the adapter subtracts when sizing pictures.
        binding.picsList.addItemDecoration(GridSpacingDecoration(3, resources.dpToPx(4), resources.dpToPx(4)))
        binding.relatedGoodsGroup.setOnClick {
            // A post with no preview goods opens the list with an empty list.
            GoodsRouter.openRelatedGoods(binding.relatedGoodsGroup.context.findActivity(), post?.previewGoods ?: arrayListOf())
        }
        binding.relatedSellOrderGroup.setOnClick {
            post?.let {
                PostRouter.openSellOrders(context.findActivityLaunchable(), it.id, it.relatedSellOrderInfo)
            }
        }
        binding.uploaderClickableArea.setOnClick {
            post?.userId?.let {
                val activity = binding.root.context.findActivity()
                val game = PersistentConfig.currentGame
                // The profile target depends on ProfileRouter.isTopicUser for this user id.
                val target = if (ProfileRouter.isTopicUser(it)) {
                    ProfileRouter.ProfileTarget.TOPIC
                } else {
                    ProfileRouter.ProfileTarget.LISTING
                }
                ProfileRouter.openProfile(
                    launchable = binding.root.context.findActivityLaunchable(),
                    userId = it,
                    game = game,
                    kind = ProfileRouter.ProfileKind.SOCIAL,
                    target = target,
                    activity = binding.root.context as? BuffActivity
                )
            }
        }
        binding.summary.setTextIsSelectable(true)
        // The flag is cleared before the dialog is shown, so only the first tap ever shows it.
        // bindPost also enables this view only while the flag is still set.
        binding.ipLocation.setOnClick {
            // 只提示一次
            if (PersistentConfig.firstHintIpLocation) {
                PersistentConfig.firstHintIpLocation = false
                DialogBuilderHelper
                    .create(context)
                    .setMessage(getString(CommonStringRes.sns_post_hint_ip_location_is_reviewing))
                    .setCancelable(true)
                    .show()
            }
        }
        binding.topic.setOnClick {
            post?.let {
                launchTopicDetail?.invoke(it.topicId, it.relatedTopic)
            }
        }
        binding.more.setOnClick {
            // The menu is rebuilt on each tap from the current post, editMode and user config, so
            // changes to the post since binding are reflected.
            val current = post ?: return@setOnClick
            // Edit mode: FOLLOW_DELETE needs both allowSocialFollowUser and hasPictures, and the
            // rest depends on authorName. For example, with follow allowed, hasPictures set and
            // authorName "2", the menu is [FOLLOW_DELETE, EDIT, DELETE]. Values other than "1",
            // "2" and "4" add nothing more.
            val menuActionList = if (editMode) {
                val menuList = mutableListOf<PopupMenu.PostActionType>()
                if (UserInfoConfigStore.allowSocialFollowUser && current.hasPictures) {
                    menuList += PopupMenu.PostActionType.FOLLOW_DELETE
                }
                when (current.authorName) {
                    "2" -> {
                        menuList += PopupMenu.PostActionType.EDIT
                        menuList += PopupMenu.PostActionType.DELETE
                    }
                    "1", "4" -> if (UserInfoConfigStore.isTopicAdmin) {
                        menuList += PopupMenu.PostActionType.AUDIT
                        menuList += PopupMenu.PostActionType.DELETE
                        // 推荐未推荐
                        menuList += if (current.recommendDisplay) {
                            PopupMenu.PostActionType.UNRECOMMEND
                        } else {
                            PopupMenu.PostActionType.RECOMMEND
                        }
                    } else {
                        menuList += PopupMenu.PostActionType.REPORT
                        menuList += PopupMenu.PostActionType.DELETE
                    }
                }
                menuList
            } else {
                // Outside edit mode, FOLLOW_DELETE depends only on hasPictures, with no config
                // check. Admins get AUDIT and a recommend toggle, plus DELETE for their own post.
                // Others get DELETE on their own post and REPORT otherwise.
                val menuList = mutableListOf<PopupMenu.PostActionType>()
                if (current.hasPictures) {
                    menuList += PopupMenu.PostActionType.FOLLOW_DELETE
                }
                if (UserInfoConfigStore.isTopicAdmin) {
                    menuList += PopupMenu.PostActionType.AUDIT
                    // 是自己的可以删除
                    if (PersistentConfig.user?.id == current.userId) {
                        menuList += PopupMenu.PostActionType.DELETE
                    }
                    menuList += if (current.recommendDisplay) {
                        PopupMenu.PostActionType.UNRECOMMEND
                    } else {
                        PopupMenu.PostActionType.RECOMMEND
                    }
                } else {
                    if (PersistentConfig.user?.id == current.userId) {
                        menuList += PopupMenu.PostActionType.DELETE
                    } else {
                        menuList += PopupMenu.PostActionType.REPORT
                    }
                }
                menuList
            }
            // The trailing callback forwards to whatever onFollowDeleteClick the latest bind
            // stored.
            PostMenuPresenter.show(menuActionList, binding.more, current) {
                onFollowDeleteClick?.invoke()
            }
        }
    }

    /**
     * Binds [item] on the post's detail page. [onDeleted] runs when the menu's FOLLOW_DELETE action
     * removed the post. While [canOperate] allows the reader to act on the post, the follow button
     * follows the author and shows the followed state; otherwise it runs [onCommentClick], which
     * leads the reader to the comment editor's own checks (login). Topic taps do nothing here.
     */
    fun bind(item: BuffTopicPost, editMode: Boolean, onDeleted: () -> Unit, onCommentClick: () -> Unit, canOperate: () -> Boolean) {
        // Passes no topic launcher, so topic taps reach a null callback. canOperate is checked at
        // tap time, not at bind time.
        bindPost(item, editMode, null, onFollowClick = {
            val authorId = item.userId
            if (!canOperate()) {
                onCommentClick()
            } else {
                // On success the bound item's hasPictures is set to true, so a later "more" menu
                // outside edit mode includes FOLLOW_DELETE. The button is then redrawn as followed
                // with an empty click action. A failure toasts its message only when the message
                // is non-null.
                CoroutineLauncher.launch {
                    FollowManager.follow(authorId, onOK = {
                        item.hasPictures = true
                        updateFollowButton(item.expanded, true) {}
                    }, onFailure = { message ->
                        message?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
                    })
                }
            }
        }, onFollowDeleteClick = onDeleted)
    }

    fun bindPost(item: BuffTopicPost, editMode: Boolean, launchTopicDetail: ((String?, Topic?) -> Unit)?,
                 onFollowClick: () -> Unit, onFollowDeleteClick: () -> Unit) {
        // Fields are stored before the views are filled, so listeners fired after this call see
        // the new post and callbacks.
        post = item
        this.editMode = editMode
        this.launchTopicDetail = launchTopicDetail
        this.onFollowDeleteClick = onFollowDeleteClick
        this.onFollowClick = onFollowClick
        binding.avatar.setAvatar(item.author?.avatar, item.author?.decoration)
        binding.name.text = item.author?.displayName(resources)
        binding.name.setTextColor(getColorCompat(item.author?.decoration?.nameColor ?: ColorRes.user_name_default))
        binding.time.text = item.formattedTime
        val ipLocation = item.author?.ipLocation
        // The label is hidden when the author or its IP location is null or empty.
        if (!ipLocation.isNullOrEmpty()) {
            binding.ipLocation.show()
            binding.ipLocation.text = getFormattedString(StringRes.sns_post_ip_location, ipLocation)
            // Set from the flag at bind time; once the hint has been shown, later binds disable
            // the label.
            binding.ipLocation.isEnabled = PersistentConfig.firstHintIpLocation
        } else {
            binding.ipLocation.hide()
        }
        binding.summary.text = item.summary
        // Missing preview goods bind an empty list, and missing sell-order info is passed to
        // render as it is.
        binding.relatedGoodsGroup.bind(item.previewGoods?.map { DiscoveryRelatedGoods.from(it) } ?: emptyList())
        binding.relatedSellOrderGroup.render(item.relatedSellOrderInfo)
        // For a null or empty list the adapter is not rebound and the list is only hidden.
        if (item.pictures.isNullOrEmpty()) {
            binding.picsList.hide()
        } else {
            binding.picsList.show()
            (binding.picsList.adapter as? PictureAdapter)?.bindPictures(item)
        }
        // 视频帖子取消展示视频
        binding.videoLayout.hide()
        binding.content.text = item.content
        // Always shown; with no related topic the text is set to null.
        binding.topic.show()
        binding.topic.text = item.relatedTopic?.title
        // An authorName of "3" hides the "more" button, so no menu can be opened for such a post.
        if (item.authorName == "3") {
            binding.more.hide()
        } else {
            binding.more.show()
        }
        // The follow button appears only when social following is allowed and the post is not the
        // current user's. item.expanded then decides whether it is visible, and item.hasPictures
        // decides whether it shows as followed.
        val isSelf = item.userId == PersistentConfig.user?.id
        if (UserInfoConfigStore.allowSocialFollowUser && !isSelf) {
            updateFollowButton(item.expanded, item.hasPictures) {
                onFollowClick.invoke()
            }
        } else {
            binding.followButton.hide()
        }
    }

    /**
     * Example: showFollowButton true and hasFollowed false give a visible, enabled "follow" button
     * whose tap runs onFollowClick. With hasFollowed true it is selected, disabled and reads
     * "followed".
     */
    fun updateFollowButton(showFollowButton: Boolean, hasFollowed: Boolean, onFollowClick: () -> Unit) {
        if (showFollowButton) {
            binding.followButton.show()
            binding.followButton.isSelected = hasFollowed
            binding.followButton.isEnabled = !hasFollowed
            binding.followButton.text = if (hasFollowed) {
                binding.followButton.getString(SharedStringRes.followed)
            } else {
                binding.followButton.getString(SharedStringRes.follow)
            }
            binding.followButton.setOnClick {
                // isSelected is read at tap time, so a tap on a button already drawn as followed
                // does nothing, in addition to it being disabled.
                if (!binding.followButton.isSelected) {
                    onFollowClick.invoke()
                }
            }
        } else {
            binding.followButton.hide()
        }
    }
}
