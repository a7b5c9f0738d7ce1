/*
 * Forwards article events for the user snippet page to its fragment. Exposure requests become
 * forced exposures at the matching adapter position, and user actions on news rows are sent to the
 * tracker as both a click and a user action. Events tagged with any other page name are ignored.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.content.Context
import com.netease.buff.discovery.finder.model.FinderItemType
import news.ArticleNavigator
import tracking.PageName
import tracking.EntryTracker

class SnippetInteractObserver(val fragment: DiscoveryUserSnippetFragment, context: Context): ArticleNavigator.Observer(context) {
    override fun onExposeRequest(pageName: String, dataPosition: Int) {
        if(pageName != PageName.USER_SHOP_SNIPPET.value) {
            return
        }
        // Adds one for the header row; for example, data position 0 becomes adapter position 1
        // when a header exists.
        val position = if(fragment.header != null) {
            dataPosition + 1
        } else {
            dataPosition
        }
        fragment.exposeItemForce(position)
    }

    override fun onUserAction(pageName: String, dataPosition: Int, userAction: ArticleNavigator.ClickSource) {
        if(pageName != PageName.USER_SHOP_SNIPPET.value) {
            return
        }
        // Unlike onExposeRequest, dataPosition indexes adapter.items directly, with no header shift, so
        // it is bounds-checked first.
        if(dataPosition < 0 || dataPosition >= fragment.items.size) {
            return
        }
        val item = fragment.items[dataPosition]

        // Only rows that carry news and are of ARTICLE or SNIPPET type are tracked.
        if(item.news != null && (item.type == FinderItemType.ARTICLE || item.type == FinderItemType.SNIPPET)) {
            EntryTracker.trackClick(pageName, item.news.id, item.news.sourceType.value, userAction.value)
            EntryTracker.trackUserAction(pageName, item.news.id, item.news.sourceType.value, userAction.value)
        }
    }
}
