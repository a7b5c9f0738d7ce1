package com.netease.buff.news.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.buff.core.model.ShareData
import com.netease.buff.market.model.BasicUser
import com.netease.buff.news.model.NewsPicture
import content.ContentType
import extensions.loadImage
import extensions.setOnClick
import util.dpToPx

/** The row of up to three picture thumbnails of a feed row; a tap shows the picture. */
class RelatedPicturesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    /** Shows the first three of [pictures] of post [id]; the view hides when there are none. */
    fun setPictures(type: ContentType, pictures: List<NewsPicture>, pageName: String?, position: Int, id: String, user: BasicUser?, shareData: ShareData?) {
        removeAllViews()
        visibility = if (pictures.isEmpty()) GONE else VISIBLE
        val size = resources.dpToPx(96)
        val gap = resources.dpToPx(4)
        pictures.take(MAX_SHOWN).forEach { picture ->
            val image = ImageView(context)
            addView(image, LayoutParams(size, size).apply { marginEnd = gap })
            image.loadImage(picture.url, centerCrop = true, width = size, height = size)
            image.setOnClick {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(picture.url)))
            }
        }
    }

    private companion object {
        const val MAX_SHOWN = 3
    }
}
