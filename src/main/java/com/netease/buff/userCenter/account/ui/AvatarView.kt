package com.netease.buff.userCenter.account.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.netease.buff.news.model.BuffNews
import util.dpToPx
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import extensions.loadImage

/** A user's avatar picture, loaded from its url. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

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
}
