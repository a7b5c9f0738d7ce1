package com.netease.buff.discovery_ui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.like.LikeManager
import comments.CommentProvider
import com.netease.buff.R
import com.netease.buff.core.model.ShareData
import com.netease.buff.databinding.DiscoveryVideoPlayerActionBarBinding
import com.netease.buff.widget.util.share.Share
import extensions.gone
import extensions.onClick
import extensions.visible
import ui.dialog.HighlightTextFormatter

/**
 * The bar under the full-screen video: like, comments (with their count), share and the full-screen
 * switch. In landscape the comments button steps aside, as the comments panel opens in portrait.
 */
class DiscoveryVideoPlayerActionBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : FrameLayout(context, attrs, defaultStyle) {

    private val binding = DiscoveryVideoPlayerActionBarBinding.inflate(LayoutInflater.from(context), this, true)

    private var commentsShown = false
    private var landscape = false

    /**
     * Shows the comments button when the video [hasComments] of [commentProvider]'s item, and the
     * share button when there is [shareData]; [source] is the page the share is filed under.
     */
    fun bindComments(hasComments: Boolean, source: String?, shareData: ShareData?, commentProvider: CommentProvider?) {
        commentsShown = hasComments && commentProvider != null
        updateCommentButton()
        if (shareData == null) {
            binding.shareButton.gone()
        } else {
            binding.shareButton.visible()
            binding.shareButton.onClick { Share.share(binding.shareButton, source, shareData.title, shareData.desc, shareData.thumbnail, shareData.url) }
        }
    }

    /** The comments button opens the comments with [onClick]; without [autoPhoneOrientation] (comments off) it stays hidden. */
    fun bindCommentButton(autoPhoneOrientation: Boolean, commentsCount: Long, onClick: () -> Unit) {
        commentsShown = commentsShown && autoPhoneOrientation
        setCommentCount(commentsCount)
        updateCommentButton()
        binding.commentButton.onClick { onClick() }
    }

    fun setCommentCount(count: Long) {
        binding.commentButton.text = context.getString(R.string.discovery_video_comments, HighlightTextFormatter.formatCount(count))
    }

    /** The like button likes or unlikes [likeId] of [likeType] ([liked] now); without either it is hidden. */
    fun bindLike(likeType: LikeManager.LikeType?, likeId: String?, liked: Boolean) {
        if (likeType == null || likeId == null) {
            binding.likeButton.gone()
            return
        }
        binding.likeButton.visible()
        binding.likeButton.isSelected = LikeManager.getLike(likeType, likeId)?.isLiked ?: liked
        binding.likeButton.onClick {
            val nowLiked = !binding.likeButton.isSelected
            binding.likeButton.isSelected = nowLiked
            LikeManager.setLiked(likeType, likeId, nowLiked, syncToServer = true)
        }
    }

    /** The full-screen switch for [fullScreen] now: it leaves full screen with [onExit], enters it with [onEnter]. */
    fun updateFullScreen(fullScreen: Boolean, onEnter: () -> Unit, onExit: () -> Unit) {
        binding.fullScreenButton.setText(if (fullScreen) R.string.discovery_video_exit_full_screen else R.string.discovery_video_full_screen)
        binding.fullScreenButton.onClick { if (fullScreen) onExit() else onEnter() }
    }

    fun onLandscape() {
        landscape = true
        updateCommentButton()
    }

    fun onPortrait() {
        landscape = false
        updateCommentButton()
    }

    private fun updateCommentButton() {
        if (commentsShown && !landscape) binding.commentButton.visible() else binding.commentButton.gone()
    }
}
