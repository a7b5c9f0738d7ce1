package com.netease.buff.news.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.buff.news.model.BuffNews
import extensions.loadImage
import extensions.setOnClick

/** The video of a snippet row, shown as its cover; a tap plays the video in the system's player. */
class SnippetVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val coverView = ImageView(context).also {
        it.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the first video of [news], row [position] of page [pageName]; the view hides when there is none. */
    fun setVideo(news: BuffNews, pageName: String?, position: Int) {
        val video = news.videos?.firstOrNull()
        visibility = if (video == null) GONE else VISIBLE
        video ?: return
        coverView.loadImage(video.coverUrl, centerCrop = true)
        coverView.setOnClick {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.url)))
        }
    }
}
