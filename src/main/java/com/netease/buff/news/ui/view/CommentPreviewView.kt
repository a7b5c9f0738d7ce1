package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.listing.router.PostRouter
import app.util.findActivityLaunchable
import extensions.setOnClick

/** The link under a feed row that opens the post [setPostId] names at its comments. */
class CommentPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var postId: String? = null

    init {
        setOnClick {
            postId?.let { PostRouter.openPost(context.findActivityLaunchable(), it, scrollToComment = true) }
        }
    }

    fun setPostId(id: String) {
        postId = id
    }
}
