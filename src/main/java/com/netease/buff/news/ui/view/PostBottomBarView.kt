package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.like.LikeManager
import com.netease.buff.R
import com.netease.buff.core.model.ShareData
import content.ContentType
import extensions.setOnClick

/**
 * The like, share and comment buttons under a feed row. The like state and count live in
 * [LikeManager], so every row showing the same post agrees.
 */
class PostBottomBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val likeView = TextView(context)
    private val shareView = TextView(context)
    private val commentView = TextView(context)

    private var id: String? = null
    private var listLikeCount: Long = 0L

    init {
        orientation = HORIZONTAL
        listOf(likeView, shareView, commentView).forEach {
            it.gravity = Gravity.CENTER
            addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        shareView.setText(R.string.post_action_share)
        commentView.setText(R.string.comment)
    }

    fun setOnLikeClick(action: () -> Unit) = likeView.setOnClick(action)

    /** [action] receives the tapped view, which a share sheet is opened from. */
    fun setOnShareClick(action: (View) -> Unit) = shareView.setOnClick { action(shareView) }

    fun setOnCommentClick(action: () -> Unit) = commentView.setOnClick(action)

    /**
     * Shows the row of post [id] of kind [type]; [likeCount] is the count known from the list, used
     * until [LikeManager] holds a newer one. The share button shows only with [shareData].
     */
    fun bind(type: ContentType, pageName: String?, position: Int, likeCount: Long, publishTimeSeconds: Long?, id: String, shareData: ShareData?) {
        this.id = id
        this.listLikeCount = likeCount
        shareView.visibility = if (shareData != null) VISIBLE else GONE
        val state = LikeManager.getLike(LikeManager.LikeType.TOPIC_POST, id)
        showLike(state?.liked ?: false, state?.likeCount ?: likeCount)
    }

    /** Turns the like of the bound post over and sends it to the server. */
    fun like() {
        val id = id ?: return
        val state = LikeManager.getLike(LikeManager.LikeType.TOPIC_POST, id)
        val liked = !(state?.liked ?: false)
        val count = ((state?.likeCount ?: listLikeCount) + if (liked) 1 else -1).coerceAtLeast(0L)
        LikeManager.setLiked(LikeManager.LikeType.TOPIC_POST, id, liked, count, syncToServer = true)
        showLike(liked, count)
    }

    private fun showLike(liked: Boolean, count: Long) {
        likeView.isSelected = liked
        likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(if (liked) R.drawable.ic_liked else R.drawable.ic_like, 0, 0, 0)
        likeView.text = count.toString()
    }
}
