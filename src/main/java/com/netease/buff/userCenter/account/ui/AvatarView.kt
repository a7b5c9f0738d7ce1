package com.netease.buff.userCenter.account.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.netease.buff.news.model.BuffNews
import util.dpToPx
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import dc.VipType
import dc.badgeRes
import extensions.loadImage

/** A user's avatar picture, loaded from its url; a member's carries the membership badge. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The membership badge drawn over the picture's bottom end corner, or null. */
    var badge: Drawable? = null
        internal set

    /** Shows the picture at [url], [placeholder] until it is loaded. */
    fun load(url: String?, placeholder: Drawable?) {
        loadImage(url, placeholder = placeholder, centerCrop = true)
    }

    /** Shows the round picture at [url], ringed in the [style]'s colour when the user has one. */
    fun bindAvatar(url: String?, style: BuffNews.AuthorStyle?) {
        loadImage(url, circleCrop = true)
        background = style?.let { GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(ContextCompat.getColor(context, it.color)) } }
        val ring = if (style == null) 0 else resources.dpToPx(2)
        setPadding(ring, ring, ring, ring)
    }

    /** Shows the picture at [url] with the badge of the membership [vipType] (none when null). */
    fun setAvatar(url: String?, vipType: VipType?) {
        load(url, null)
        badge = vipType?.let { ContextCompat.getDrawable(context, it.badgeRes()) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val badge = badge ?: return
        // A third of the avatar's size, in its bottom end corner.
        val size = minOf(width, height) / 3
        badge.setBounds(width - size, height - size, width, height)
        badge.draw(canvas)
    }
}

/** Shows the round picture at [url] with the badge of the membership [vipType] (none when null). */
fun AvatarView.load(url: String?, vipType: VipType?) {
    loadImage(url, centerCrop = true, circleCrop = true)
    badge = vipType?.let { ContextCompat.getDrawable(context, it.badgeRes()) }
    invalidate()
}
