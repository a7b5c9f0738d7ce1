package com.netease.buff.userCenter.account.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import extensions.loadImage

/** A user's avatar picture, loaded from its url. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Shows the picture at [url], [placeholder] until it is loaded. */
    fun load(url: String?, placeholder: Drawable?) {
        loadImage(url, placeholder = placeholder, centerCrop = true)
    }
}
