package com.netease.buff.topic.ui

import android.text.SpannableStringBuilder

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.model.Topic
import com.netease.buff.widget.util.share.Share
import com.netease.ps.sparrow.activity.ActivityLaunchable

import app.userinfo.config.UserInfoConfigStore
import content.ContentType
import com.netease.buff.databinding.NewsSnippetBinding
import app.discovery.DiscoveryRelatedGoods
import app.drawable2.ShapeDrawables
import ui.dialog.FormEncoder
import ui.dialog.HighlightTextFormatter
import app.popup.menu.PopupMenu
import app.paging.PagingViewHolder
import app.popup.PostMenuPresenter
import com.netease.buff.R
import app.listing.router.GoodsRouter
import app.listing.router.PostRouter
import app.listing.router.ProfileRouter
import share.PostShareSource
import span.TagSpan
import news.ArticleNavigator
import news.ArticleNavigator.ClickSource
import extensions.appendSpan
import extensions.appendSpans
import util.dpToPx
import util.getColor
import util.getString
import utils.getViewString
import extensions.gone
import utils.lazyInit
import dc.nameColor
import extensions.onClick
import extensions.toLaunchable
import utils.toast
import extensions.visible

/**
 * Renders one topic post in a paged list. The constructor flags decide which parts of the row
 * appear: the pinned tag, topic label, more menu, follow button and last-reply time. They also set
 * whether the uploader area reacts to clicks.
 */
class TopicPostViewHolder(val launchable: ActivityLaunchable, val binding: NewsSnippetBinding, private val parentPageName: String? = null, private val allowShowOnTopIcon: Boolean = false, private val allowShowTopic: Boolean = true, private val allowShowMore: Boolean = false, private val allowShowFollow: Boolean = true, private val getMoreList: (BuffTopicPost) -> List<PopupMenu.PostActionType> = { listOf() }, uploaderClickable: Boolean = true, private val editMode: Boolean = false, private val authorClickable: Boolean = true, private val allowShowLastReplyTime: Boolean = false, private val launchTopicDetail: ((String, Topic?) -> Unit)? = null, private val onFollowClick: ((Int, BuffTopicPost) -> Unit)? = null) : PagingViewHolder<BuffTopicPost>(binding.root) {
    // Assigned by bind. Every click handler set up in init reads it when the click happens, so a
    // click that arrives before the first bind would throw UninitializedPropertyAccessException.
    lateinit var data: BuffTopicPost

    // Kept from the latest bind so reportAction and the follow callback log the row's current
    // adapter position.
    private var position: Int = 0

    // Listeners are attached once per holder. Each one reads data and position when clicked, so a
    // recycled holder acts on whichever post it was last bound to.
    init {
        binding.more.onClick {
            // The menu entries come from getMoreList for the current post. With the default lambda
            // the list is empty.
            PostMenuPresenter.show(getMoreList(data), binding.more, data)
        }
        binding.relatedGoodsGroup.onClick {
            // A post with null previewGoods opens the goods page with an empty list.
            GoodsRouter.openGoods(binding.relatedGoodsGroup.context.toLaunchable(), data.previewGoods ?: arrayListOf())
            reportAction(ClickSource.GOODS)
        }
        binding.relatedSellOrderGroup.onClick {
            PostRouter.openSellOrders(binding.relatedSellOrderGroup.context.toLaunchable(), data.id, data.relatedSellOrderInfo)
            reportAction(ClickSource.SELL_ORDER)
        }
        binding.content.setBackgroundColor(getColor(R.color.content_bg))
        binding.content.maxLines = 6
        // Clickability comes from uploaderClickable, but the handler below only navigates when
        // authorClickable is true. The two flags are independent.
        binding.uploaderClickableArea.isClickable = uploaderClickable
        binding.uploaderClickableArea.onClick {
            if (authorClickable) {
                // The profile opens on the topic tab when ProfileRouter.isTopicFirst says so for
                // this author, otherwise on listings. A context that is not a BuffActivity passes
                // null as activity.
                ProfileRouter.openProfile(launchable, userId = data.userId, game = PersistentConfig.currentGame, kind = ProfileRouter.ProfileKind.SOCIAL, target = if (ProfileRouter.isTopicFirst(data.userId)) {
                    ProfileRouter.ProfileTarget.TOPIC
                } else {ProfileRouter.ProfileTarget.LISTING}, activity = binding.root.context as? BuffActivity)
            }
        }
        binding.bottomBar.setOnLikeClick {
            // Likes use the non-detail check. A status "2" post is therefore refused here even for
            // its author.
            if (checkPostPermission(data, false)) {
                binding.bottomBar.like()
            }
        }
        binding.bottomBar.setOnShareClick {
            if (checkPostPermission(data, false)) {
                // Sharing happens only when shareData is present. Without it the click does
                // nothing and is not reported.
                data.shareData?.let { shareData ->
                    Share.share(it, PostShareSource(data.id), shareData.title, shareData.desc, shareData.thumbnail, shareData.url)
                    reportAction(ClickSource.SHARE)
                }
            }
        }
        binding.bottomBar.setOnCommentClick {
            // Same permission as a tap on the content. It also asks the post page to scroll to the
            // comments.
            if (checkPostPermission(data, true)) {
                PostRouter.openPost(launchable, data.id,
                    FormEncoder.encode(data), scrollToComment = true, editMode = editMode)
                reportAction(ClickSource.COMMENT)
            }
        }
        binding.contentContainer.onClick {
            if (checkPostPermission(data, true)) {
                PostRouter.openPost(launchable, data.id,
                    FormEncoder.encode(data), editMode = editMode)
                reportAction(ClickSource.TAP)
            }
        }
        binding.topic.onClick {
            // If launchTopicDetail is null, tapping the topic label does nothing.
            launchTopicDetail?.invoke(data.topicId, data.relatedTopic)
        }
    }

    // Audit status: "1" is open to all, "2" and "4" only to the author ("2" only when entering the detail page), "3" to nobody.
    fun checkPostPermission(data: BuffTopicPost, isCheckingEntryDetailPage: Boolean): Boolean {
        // The status code is read from authorName. Any other value, including null, returns false
        // without showing a toast. For "4", a logged-out user has user?.id null, so the comparison
        // only passes if data.userId is also null.
        return when (data.authorName) {
            "1" -> {
                true
            }
            "2" -> {
                // For "2", only entry into the detail page by the post's author passes. Like and
                // share always show the deleted message.
                if (isCheckingEntryDetailPage) {
                    val user = PersistentConfig.user
                    if (user?.id == data.userId) {
                        true
                    } else {
                        binding.root.toast(getString(R.string.your_comment_has_been_deleted))
                        false
                    }
                } else {
                    binding.root.toast(getString(R.string.your_comment_has_been_deleted))
                    false
                }
            }
            "3" -> {
                binding.root.toast(getString(R.string.this_post_is_hidden))
                false
            }
            "4" -> {
                val user = PersistentConfig.user
                if (user?.id == data.userId) {
                    true
                } else {
                    binding.root.toast(getString(R.string.this_post_is_hidden))
                    false
                }
            }
            else -> {
                false
            }
        }
    }

    // Built on first use, so holders that never show a pinned post never create it. The same span
    // instance is reused for every later bind.
    private val tagDrawable by lazyInit {
        TagSpan(ShapeDrawables.createFilledRoundRect(getColor(R.color.on_top_tag_bg)), getString(R.string.topic_post_on_top), getColor(R.color.on_top_tag_text),
            binding.root.resources.dpToPx(11), binding.root.resources.dpToPx(7), binding.root.resources.dpToPx(3))
    }

    override fun bind(position: Int, item: BuffTopicPost) {
        // These are assigned first because listeners, bindFollowButton's callback and reportAction
        // all read them.
        data = item
        this.position = position
        binding.avatar.setAvatar(item.author?.avatar, item.author?.decoration)
        binding.nickname.text = item.author?.displayName(itemView.resources)
        binding.nickname.setTextColor(getColor(item.author?.decoration?.nameColor ?: R.color.user_name))
        // When allowShowLastReplyTime is set, a non-empty remainingTime wins. For example,
        // remainingTime "" falls back to relativeTime.
        binding.time.text = if (allowShowLastReplyTime) {
            if (item.remainingTime.isNotEmpty()) {
                item.remainingTime
            } else {
                item.relativeTime
            }
        } else {
            item.relativeTime
        }
        binding.content.text = SpannableStringBuilder().also { builder ->
            if (allowShowOnTopIcon) {
                if (item.post.onTop == true) {
                    builder.appendSpans(" ", tagDrawable)
                    builder.appendSpan(" ")
                }
            }
            
            // The !! cannot throw because isNullOrBlank already excluded null. A null summary
            // becomes an empty string in both branches.
            if (item.relatedSearchText.isNullOrBlank().not()) {
                builder.appendSpan(HighlightTextFormatter.highlight((item.summary ?: ""), item.relatedSearchText!!, getColor(R.color.highlight)))
            }else{
                builder.appendSpan(item.summary ?: "")
            }
        }
        binding.relatedGoodsGroup.setGoods(item.previewGoods?.map {
            DiscoveryRelatedGoods.from(it)
        } ?: listOf())

        binding.relatedSellOrderGroup.render(item.relatedSellOrderInfo)

        binding.relatedPics.setPictures(ContentType.TOPIC_POST, item.pictures ?: arrayListOf(), parentPageName, position, item.id, item.author, item.shareData)

        // The video area is hidden on every bind, since this holder fills only text, goods, sell
        // orders and pictures.
        binding.videoLayout.gone()
        binding.bottomBar.bind(ContentType.TOPIC_POST, parentPageName, position, item.totalLikeCount, item.post.publishTimeSeconds, item.id, item.shareData)
        binding.commentPreview.setPostId(item.id)
        if (allowShowTopic) {
            binding.topic.visible()
            binding.topic.text = item.relatedTopic?.title
        } else {
            binding.topic.gone()
        }
        if (allowShowMore) {
            binding.more.visible()
        } else {
            binding.more.gone()
        }
        // With no logged-in user, the right side is null, so isSelf is true only if the post's
        // userId is also null.
        val isSelf = item.userId == PersistentConfig.user?.id
        // All three conditions must hold for the button to show. Otherwise it is gone and no click
        // handler is set.
        if (UserInfoConfigStore.allowSocialFollowUser && allowShowFollow && !isSelf) {
            // item.expanded decides visibility and item.hasPictures is passed as the followed
            // state. The callback reports the position and item captured in this bind.
            bindFollowButton(item.expanded, item.hasPictures) {
                onFollowClick?.invoke(position, item)
            }
        } else {
            binding.followButton.gone()
        }
    }

    private fun bindFollowButton(showFollowButton: Boolean, hasFollowed: Boolean, onFollowClick: () -> Unit) {
        binding.followButton.apply {
            if (showFollowButton) {
                visible()
                isSelected = hasFollowed
                // XOR with true negates, so the button is enabled exactly when not yet followed.
                isEnabled = (hasFollowed.xor(true))
                text = if (hasFollowed) {
                    getViewString(R.string.already_followed)
                } else {
                    getViewString(R.string.follow)
                }
                // The handler is replaced on each bind so it calls the latest callback. A selected
                // (followed) button ignores clicks.
                onClick {
                    if (!isSelected) {
                        onFollowClick()
                    }
                }
            } else {
                gone()
            }
        }
    }

    private fun reportAction(action: ClickSource) {
        // Rows without a parent page name never log. Otherwise logAction and logClick both fire
        // with the same position.
        if (parentPageName == null) return

        ArticleNavigator.logAction(launchable.getLaunchableContext(), parentPageName, position, action)
        ArticleNavigator.logClick(launchable.getLaunchableContext(), parentPageName, position)
    }
}
