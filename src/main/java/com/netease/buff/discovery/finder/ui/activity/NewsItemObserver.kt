/*
 * Handles ArticleNavigator callbacks for the user articles list and ignores events carrying any
 * other page name. Clicks on article or snippet rows that have news are reported through
 * EntryTracker. Expose requests are forwarded to the fragment after the data position is mapped to
 * an adapter position.
 */
package com.netease.buff.discovery.finder.ui.activity

import news.ArticleNavigator
import android.content.Context
import com.netease.buff.discovery.finder.model.FinderItemType
import tracking.EntryTracker
import tracking.PageName

class NewsItemObserver constructor(
    val fragment: DiscoveryUserArticlesFragment,
    context: Context
) : ArticleNavigator.Observer(context) {
    override fun onUserAction(pageName: String, dataPosition: Int, userAction: ArticleNavigator.ClickSource) {
        if (pageName != PageName.USER_SHOP_ARTICLES.value) {
            return
        }
        // dataPosition is used directly as an index into items, and out-of-range positions are
        // dropped.
        if (dataPosition < 0 || dataPosition >= fragment.items.size) {
            return
        }
        val item = fragment.items[dataPosition]
        if (item.news == null) {
            return
        }
        if (item.type == FinderItemType.ARTICLE || item.type == FinderItemType.SNIPPET) {
            // The same event is sent both as a click and as a user action.
            EntryTracker.trackClick(
                pageName = pageName,
                newsID = item.news!!.id,
                newsType = item.news!!.type.value,
                actionType = userAction.value
            )
            EntryTracker.trackUserAction(
                pageName = pageName,
                newsID = item.news!!.id,
                newsType = item.news!!.type.value,
                actionType = userAction.value
            )
        }
    }

    override fun onExposeRequest(pageName: String, dataPosition: Int) {
        if (pageName != PageName.USER_SHOP_ARTICLES.value) {
            return
        }
        // Inverse of the mapping in onItemExposed: with a header, data position 2 becomes adapter
        // position 3.
        val realPosition = fragment.header?.let {
            dataPosition + 1
        } ?: dataPosition
        fragment.exposeItemForce(realPosition)
    }
}
