package com.netease.buff.widget.view

import com.netease.buff.widget.util.share.PictureSource

/** Tells the kind of content a web page shows from its address, for shares and pictures. */
object PictureSourceFactory {

    /**
     * The content kind of the page at [url]: goods pages are items, user-show and topic pages
     * their own kinds; any other page counts as news.
     */
    fun fromUrl(url: String?): PictureSource {
        val path = url?.let { android.net.Uri.parse(it).path }.orEmpty()
        return when {
            path.contains("/goods") -> PictureSource.ITEM
            path.contains("user_show") -> PictureSource.USER_SHOW
            path.contains("/topic") -> PictureSource.TOPIC_POST
            else -> PictureSource.NEWS
        }
    }
}
