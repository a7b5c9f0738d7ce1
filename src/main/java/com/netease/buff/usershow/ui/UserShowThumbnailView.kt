/*
 * Thumbnail card for one user show: an image with a clamped aspect ratio, plus comment and like
 * counters drawn as an icon span, a space and an optional count. setLike stores the show id, reads
 * its cached like info from LikeManager and renders it. While the view is attached, a LikeManager
 * listener re-renders the like counter whenever a USER_SHOW change for that id arrives. Tapping
 * like, after the login check, asks LikeManager to flip the state. setLikeInvalid instead shows
 * zero unliked likes and hands the tap to the caller.
 */
package com.netease.buff.usershow.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.netease.buff.R
import com.netease.buff.databinding.UserShowThumbnailBinding
import extensions.appendSpan
import extensions.drawable
import util.getColor
import extensions.setClickListener
import utils.tinted
import features.AppFeatureFlags
import ui.dialog.HighlightTextFormatter
import kotlin.math.max
import kotlin.math.min
import app.like.LikeManager
import app.like.LikeManager.LikeType
import span.DrawableSpan

/** Whether views draw a foreground drawable (API 23 and up). */
private fun supportsViewForeground(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M

class UserShowThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : ConstraintLayout(context, attrs, defaultStyle) {

    companion object {}

    /**
     * Id the like counter is bound to; both the listener filter and the click handler read it at
     * event time.
     */
    private var currentId: String? = null

    /**
     * Like state last rendered from the cache; null means none yet, and the click handler then
     * does nothing.
     */
    private var likedState: Boolean? = null

    private val likedColor = getColor(R.color.user_show_action_active)

    private val unlikedColor = getColor(R.color.user_show_action_inactive)

    private val likedDrawableSpanLazy = lazy {
        DrawableSpan(LikeManager.LikeIconFactory16Tinted())
    }

    private val likeDrawableSpanLazy = lazy {
        DrawableSpan(LikeManager.LikeIconFactory16Plain())
    }

    private val commentDrawableSpanLazy = lazy {
        val drawable = ResourcesCompat.getDrawable(resources, com.netease.buff.R.drawable.ic_comment, null)!!
        DrawableSpan(drawable.tinted(getColor(R.color.user_show_action_inactive)))
    }

    /**
     * One listener instance per view, so register and unregister always pass the same object.
     */
    private val receiverLazy = lazy {
        object : LikeManager.Listener() {
            override fun onLikeChanged(
                type: LikeType,
                id: String,
                like: Boolean,
                likeCount: Long,
                likeOld: Boolean?
            ) {
                if (id == currentId && type == LikeType.USER_SHOW) {
                    refreshLike(like, likeCount)
                }
            }
        }
    }

    private val receiver get() = receiverLazy.value

    private val bindingLazy = lazy {
        UserShowThumbnailBinding.inflate(LayoutInflater.from(context), this)
    }

    val binding: UserShowThumbnailBinding get() = bindingLazy.value

    var aspectRatio = 1f
        set(value) {
            // Clamps to 0.4..2, e.g. 3f becomes 2f, 0.1f becomes 0.4f, and 1.5f is kept.
            val actualAspect = max(0.4f, min(2f, value))
            field = actualAspect
            binding.image.setAspectRatio(actualAspect)
            requestLayout()
        }

    init {
        stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.user_show_thumbnail_state)
        isEnabled = true
        // Outline clipping and the image foreground are set only on API 23 and up; the background
        // is set on every level.
        if (supportsViewForeground()) {
            clipToOutline = true
            binding.image.foreground = drawable(R.drawable.user_show_thumbnail_foreground)
        }
        background = drawable(R.drawable.user_show_thumbnail_background)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LikeManager.registerListener(receiver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LikeManager.unregisterListener(receiver)
    }

    fun renderComment(count: Long?) {
        binding.comment.text = SpannableStringBuilder().apply {
            val commentDrawableSpan by commentDrawableSpanLazy
            appendSpan(" ", commentDrawableSpan)
            appendSpan(" ")
            // A null or zero count leaves just the icon and a space, with no number.
            if (count != null && count != 0L) appendSpan(HighlightTextFormatter.formatCount(count))
            else appendSpan("")
        }
    }

    private fun renderLike(count: Long?, like: Boolean) {
        binding.like.text = SpannableStringBuilder().apply {
            val likedDrawableSpan by likedDrawableSpanLazy
            val likeDrawableSpan by likeDrawableSpanLazy
            appendSpan(" ", if (like) likedDrawableSpan else likeDrawableSpan)
            appendSpan(" ")
            if (count != null && count != 0L) appendSpan(HighlightTextFormatter.formatCount(count))
            else appendSpan("")
        }
        // The text colour follows the like state, separate from the icon span choice.
        binding.like.setTextColor(if (like) likedColor else unlikedColor)
        invalidate()
    }

    // Re-reads the cached like info for the current id unless state and count text are unchanged.
    private fun refreshLike(newLike: Boolean, likeCount: Long) {
        // The parameters only decide whether to redraw; the drawn values come from the cache, and
        // with no id or no cached entry nothing changes and likedState keeps its old value.
        if (newLike != likedState || likeCount.toString() != binding.like.text.toString()) {
            val id = currentId ?: return
            val likeInfo = LikeManager.getLike(id) ?: return
            likeInfo.apply {
                renderLike(count, like)
                likedState = like
            }
        }
    }

    fun setLike(id: String) {
        currentId = id
        val likeInfo = LikeManager.getLike(id)
        // Clearing the state makes the first check in refreshLike true, so a rebound view always
        // redraws.
        likedState = null
        refreshLike(newLike = likeInfo?.like ?: false, likeCount = likeInfo?.count ?: 0L)
        // The click does not touch likedState or the text; they change only when refreshLike runs.
        binding.like.setClickListener {
            AppFeatureFlags.requireLogin(context) {
                val id = currentId ?: return@requireLogin
                val like = likedState ?: return@requireLogin
                LikeManager.setLiked(LikeType.USER_SHOW, id, !like, syncToServer = true)
            }
        }
    }

    /**
     * Draws zero unliked likes but leaves currentId and likedState as they were.
     */
    fun setLikeInvalid(onClick: (() -> Unit)?) {
        renderLike(0L, false)
        binding.like.setClickListener {
            onClick?.invoke()
        }
    }
}
