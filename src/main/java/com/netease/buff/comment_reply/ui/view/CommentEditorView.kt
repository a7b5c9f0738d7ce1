package com.netease.buff.comment_reply.ui.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.like.LikeListener
import app.like.LikeManager
import app.like.LikeManager.LikeType
import com.netease.buff.R
import com.netease.buff.comment_reply.model.CommentDraft
import ui.dialog.HighlightTextFormatter

/**
 * The bar under a post, article or user show that opens the comment screen: a tap anywhere on it
 * (its owner sets the click listener) starts writing, and [viewText] shows the unsent draft or the
 * prompt. Once [bindTarget] names the item, the bar also shows the item's like button and count,
 * kept in step with [LikeManager].
 */
class CommentEditorView(context: Context) : LinearLayout(context) {

    private val padding = (12 * resources.displayMetrics.density).toInt()

    /** The draft, or the prompt when there is none. */
    val viewText = TextView(context).apply {
        hint = context.getString(R.string.comment)
        maxLines = 1
    }

    private val likeIcon = ImageView(context)

    private val likeCountView = TextView(context)

    private var targetId: String? = null

    private var likeType: LikeType? = null

    private val likeListener = object : LikeListener {
        override fun onLikeChanged(type: LikeType, id: String, liked: Boolean, likeCount: Long, likedOld: Boolean?) {
            if (type == likeType && id == targetId) {
                showLike(liked, likeCount)
            }
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(padding, padding, padding, padding)
        addView(viewText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(likeIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(likeCountView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        likeIcon.visibility = GONE
        likeCountView.visibility = GONE
        likeIcon.setOnClickListener { toggleLike() }
    }

    /**
     * Shows the like state of item [id] of [type]; a tap on the icon likes or unlikes it and sends
     * the change to the server.
     */
    fun bindTarget(id: String, type: LikeType) {
        targetId = id
        likeType = type
        likeIcon.visibility = VISIBLE
        likeCountView.visibility = VISIBLE
        val state = LikeManager.getLike(type, id)
        showLike(state?.isLiked ?: false, state?.count ?: 0L)
        if (isAttachedToWindow) {
            LikeManager.registerListener(likeListener)
        }
    }

    /** Shows [draft]'s text followed by each picture's label in brackets. */
    fun setDraft(draft: CommentDraft) {
        viewText.text = SpannableStringBuilder().apply {
            append(draft.text)
            draft.pictures.forEach { append("[${it.label}]") }
        }
    }

    private fun toggleLike() {
        val id = targetId ?: return
        val type = likeType ?: return
        val state = LikeManager.getLike(type, id)
        val liked = !(state?.isLiked ?: false)
        val count = (state?.count ?: 0L) + if (liked) 1 else -1
        LikeManager.setLiked(type, id, liked, maxOf(0L, count), syncToServer = true)
        showLike(liked, maxOf(0L, count))
    }

    private fun showLike(liked: Boolean, count: Long) {
        likeIcon.setImageResource(if (liked) R.drawable.ic_liked else R.drawable.ic_like)
        likeIcon.isSelected = liked
        likeCountView.text = HighlightTextFormatter.formatCount(count)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (targetId != null) {
            LikeManager.registerListener(likeListener)
        }
    }

    override fun onDetachedFromWindow() {
        LikeManager.unregisterListener(likeListener)
        super.onDetachedFromWindow()
    }
}
