package com.netease.buff.topic.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.netease.buff.core.activity.list.ListFragment

/**
 * The empty text of a post's comments, shown inside the post's header (under the post) in place of
 * the list's own empty view, which would cover the post.
 */
class TopicPostCommentEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        val padding = (32 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        visibility = GONE
    }

    /** Shows the empty text of [fragment]'s list. */
    fun attach(fragment: ListFragment) {
        text = fragment.getString(fragment.emptyTextResId)
    }
}
