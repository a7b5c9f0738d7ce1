package com.netease.buff.notification.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The badge that marks something new (on a tab, a toolbar icon): hidden until there is news.
 */
open class NotificationNewIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        visibility = GONE
    }
}
