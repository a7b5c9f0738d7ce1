/*
 * Forwards article clicks and exposure requests to tracking, but only when they come from the
 * column-topic article page. A click is resolved to the article at that data position in the
 * fragment's list and reported twice to EntryTracker. An exposure request is passed back to the
 * fragment with the position shifted past the header row.
 */
package com.netease.buff.news.ui.activity.column

import android.content.Context
import news.ArticleNavigator
import news.ArticleNavigator.ClickSource
import tracking.EntryTracker
import tracking.PageName

class ArticleExposeTracker(private val fragment: ColumnThemeDetailFragment, context: Context): ArticleNavigator.Observer(context) {

    override fun onUserAction(pageName: String, dataPosition: Int, userAction: ClickSource) {
        if (pageName != PageName.DISCOVERY_COLUMN_TOPIC_ARTICLES.value) {
            return
        }
        val items = fragment.newsItems
        if (dataPosition !in items.indices) {
            return
        }
        val item = items[dataPosition]
        EntryTracker.trackClick(pageName, item.id, item.type.value, userAction.value)
        EntryTracker.trackUserAction(pageName, item.id, item.type.value, userAction.value)
    }

    override fun onExposeRequest(pageName: String, dataPosition: Int) {
        if (pageName != PageName.DISCOVERY_COLUMN_TOPIC_ARTICLES.value) {
            return
        }
        // Data position 0 is adapter position 1, because the fragment's adapter puts its header
        // row at position 0.
        fragment.exposeItemForce(dataPosition + 1)
    }
}
