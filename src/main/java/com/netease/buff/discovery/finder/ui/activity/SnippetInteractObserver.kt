package com.netease.buff.discovery.finder.ui.activity

import android.content.Context
import findermodel.FinderItemType
import newsevents.ArticleNavigator
import tracking.EntryPageName
import tracking.EntryTracker

class SnippetInteractObserver(val fragment: DiscoveryUserSnippetFragment, context: Context): ArticleNavigator.Observer(context) {
    override fun onExposed(pageName: String, dataPosition: Int) {
        // Events tagged with another page name are ignored.
        if(pageName != EntryPageName.USER_SHOP_SNIPPET.value) {
            return
        }
        // Turns a data position into an adapter position by counting the header row.
        val position = if(fragment.header != null) {
            dataPosition + 1
        } else {
            dataPosition
        }
        fragment.exposeItemForce(position)
    }

    override fun onAction(pageName: String, dataPosition: Int, userAction: ArticleNavigator.ClickSource) {
        if(pageName != EntryPageName.USER_SHOP_SNIPPET.value) {
            return
        }
        // Unlike onExposed, dataPosition indexes adapter.items directly, with no header shift, so
        // it is bounds-checked first.
        if(dataPosition < 0 || dataPosition >= fragment.adapter.items.size) {
            return
        }
        val item = fragment.adapter.items[dataPosition]

        // Only article and snippet items that carry news are tracked, as both a click and a user
        // action.
        if(item.news != null && (item.type == FinderItemType.ARTICLE || item.type == FinderItemType.SNIPPET)) {
            EntryTracker.trackClick(pageName, item.news.id, item.news.sourceType.value, userAction.value)
            EntryTracker.trackUserAction(pageName, item.news.id, item.news.sourceType.value, userAction.value)
        }
    }
}
