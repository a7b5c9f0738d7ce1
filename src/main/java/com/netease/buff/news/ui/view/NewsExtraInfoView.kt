package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.findActivityLaunchable
import com.netease.buff.core.router.NewsRouter
import extensions.setOnClick

/** The link under a snippet row that opens the news [setNewsId] names at its comments. */
class NewsExtraInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var newsId: String? = null

    init {
        setOnClick {
            newsId?.let { NewsRouter.open(context.findActivityLaunchable(), it, NewsRouter.ArticleDetailTab.COMMENT) }
        }
    }

    fun setNewsId(id: String) {
        newsId = id
    }

    /** Same as [setNewsId], for a snippet. */
    fun bindSnippetId(id: String) = setNewsId(id)
}
