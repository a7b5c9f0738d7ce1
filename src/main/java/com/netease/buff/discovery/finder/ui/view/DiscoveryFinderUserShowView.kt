/*
 * A ConstraintLayout card that shows one user show: its description, the author's avatar and name,
 * related goods, a picture sized to the laid-out view, and a like button. bind stores the item and
 * contract, fills the views, waits for the picture's layout before loading the image, and ends
 * with setLike, which reads the current like state from LikeManager. While the view is attached, a
 * listener repaints the like button when that show's like changes. Clicks on the card, description
 * and goods row use the item stored by bind and do nothing before it is set.
 */
package com.netease.buff.discovery.finder.ui.view

import android.animation.AnimatorInflater
import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import com.netease.buff.discovery.finder.ui.activity.UserShowContract
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.databinding.DiscoveryFinderUserShowBinding
import com.netease.buff.R
import extensions.appendSpan
import util.findActivity
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.loadImage
import extensions.onClick
import app.usershow.list.displayText
import extensions.visible
import app.discovery.DiscoveryRelatedGoods
import image.BannerImageCallback
import app.like.LikeManager
import features.AppFeatureFlags
import app.listing.router.GoodsRouter
import app.listing.router.UserProfileNavigator
import span.DrawableSpan
import ui.dialog.HighlightTextFormatter
import ui.dialog.ImageUrlResolver

class DiscoveryFinderUserShowView(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : ConstraintLayout(context, attrs, defaultStyle) {

    /**
     * The placeholder initializer below reads binding, so the layout is inflated into this view
     * during construction, before init runs.
     */
    private val binding by lazy { DiscoveryFinderUserShowBinding.inflate(LayoutInflater.from(context), this, true) }
    private var likeContract: UserShowContract? = null

    private var userShowItem: DisplayUserShowItem? = null
    private val likedColor = getColorCompat(R.color.discovery_finder_like_liked)
    private val unlikedColor = getColorCompat(R.color.discovery_finder_like_unliked)
    private val likedDrawableSpan by lazy { DrawableSpan(LikeManager.LikeIconFactory16Tinted()) }
    private val likeDrawableSpan by lazy { DrawableSpan(LikeManager.LikeIconFactory16Plain()) }
    private var likeId: String? = null
    /**
     * Null means the state is unknown. setLike resets it, and refreshLikeState sets it only when
     * LikeManager has a state, so a like click before then does nothing.
     */
    private var likedState: Boolean? = null

    /**
     * Handles only USER_SHOW changes for the current likeId. It re-reads the state from
     * LikeManager and ignores the liked and count values passed in.
     */
    private class LikeStateListener(private val view: DiscoveryFinderUserShowView) : LikeManager.Listener() {
        override fun onLikeChanged(type: LikeManager.LikeType, id: String, liked: Boolean, likeCount: Long, likedOld: Boolean?) {
            if (id == view.likeId && type == LikeManager.LikeType.USER_SHOW) {
                view.refreshLikeState()
            }
        }
    }

    private val receiver by lazy { LikeStateListener(this) }

    private val placeholder =
        binding.root.getDrawableCompat(R.drawable.discovery_finder_placeholder).let { BannerImageCallback(it) }

    init {
        stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.discovery_finder_user_show_state)
        isEnabled = true

        // The toggle sends the opposite of likedState, so it needs both likeId and a known state.
        binding.userShowLike.onClick {
            AppFeatureFlags.runWithLogin(context) {
                val targetId = likeId

                if (targetId != null) {
                    val liked = likedState

                    if (liked != null) {
                        LikeManager.setLiked(LikeManager.LikeType.USER_SHOW, targetId, !liked, syncToServer = true)
                    }
                }

                targetId
            }
        }

        // Existing params are switched to MATCH_PARENT in both directions. Without params, new
        // ones use MATCH_PARENT width and WRAP_CONTENT height.
        layoutParams = layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        clipChildren = false

        binding.userShowDesc.onClick {
            val item = userShowItem ?: return@onClick
            UserProfileNavigator.openProfile(binding.root.context.findActivity(), item.userShow.userId)
        }

        // A click on the card goes to the contract passed to bind. If that contract is null,
        // nothing happens.
        onClick {
            val item = userShowItem ?: return@onClick
            likeContract?.onUserClick(item.userShow.userId)
        }

        binding.relatedGoodsGroup.onClick {
            val item = userShowItem ?: return@onClick
            GoodsRouter.openRelatedGoods(binding.relatedGoodsGroup.context.findActivity(), item.userShow.goods)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach keeps the listener active only while
        // the view is on screen.
        LikeManager.registerListener(receiver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LikeManager.unregisterListener(receiver)
    }

    fun bind(userShowItem: DisplayUserShowItem, contract: UserShowContract?) {
        this.userShowItem = userShowItem
        likeContract = contract

        // A blank description hides the text view instead of showing empty space.
        displayText(userShowItem.userShow.description).let {
            if (it.isBlank()) {
                binding.userShowDesc.hide()
            } else {
                binding.userShowDesc.visible()
                binding.userShowDesc.text = it
            }
        }

        val user = userShowItem.userShow.userInfo?.user
        binding.userAvatar.loadImage(user?.avatar, centerCrop = true, circleCrop = true)
        binding.userName.text = user?.nickname

        binding.relatedGoodsGroup.bind(userShowItem.userShow.goods.map { DiscoveryRelatedGoods.from(it) })

        // The resolver needs the picture's measured width and height. doOnLayout defers the load
        // until those sizes exist.
        binding.pic.doOnLayout {
            // skip if the view was rebound to another item in the meantime
            if (this.userShowItem?.uniqueId == userShowItem.uniqueId) {
                // Returns a pair: whether to animate, and the URL to load for these dimensions.
                val (animate, imageUrl) = ImageUrlResolver.resolve(
                    userShowItem.userShow.iconUrl, userShowItem.isGif, binding.pic.width, binding.pic.height, false
                )
                binding.pic.loadImage(
                    imageUrl,
                    placeholder = placeholder,
                    crossFade = true,
                    autoPlay = animate,
                )
            }
        }

        // Likes are tracked under the show's id.
        setLike(userShowItem.userShow.id)
    }

    /**
     * The icon span is followed by a line break and the formatted count. For example, 12 likes
     * show the icon with the count below it, while a null or 0 count shows only the icon and a
     * space.
     */
    private fun updateLikeCountText(likeCount: Long?, liked: Boolean) {
        binding.userShowLike.text = SpannableStringBuilder().apply {
            appendSpan(" ", if (liked) likedDrawableSpan else likeDrawableSpan)

            if (likeCount != null && likeCount != 0L) {
                appendSpan("\n")
                appendSpan(HighlightTextFormatter.formatCount(likeCount))
            } else {
                appendSpan(" ")
                appendSpan("")
            }
        }

        // The text color follows the same liked flag as the icon, so both change together.
        binding.userShowLike.setTextColor(if (liked) likedColor else unlikedColor)
        invalidate()
    }

    fun setLike(id: String) {
        likeId = id
        // Clearing the old state stops a quick click from toggling with the previous show's value.
        likedState = null

        refreshLikeState()
    }

    private fun refreshLikeState() {
        // Before setLike has run there is no id, so nothing is drawn.
        val id = likeId ?: return
        LikeManager.getLike(id).let { likeState ->
            if (likeState == null) {
                // Without a known state the button is hidden and likedState keeps its current
                // value, which is null after setLike.
                binding.userShowLike.hide()
            } else {
                binding.userShowLike.visible()
                val likeCount = likeState.count
                val liked = likeState.liked
                updateLikeCountText(likeCount, liked)
                likedState = liked
            }
        }
    }
}
