/*
 * Adapts an ArticleItemHolder to the paged finder list. Each bind records the row, passes its
 * search text on, then binds the row's news through the wrapped holder.
 */
package com.netease.buff.discovery.finder.ui.activity

import com.netease.buff.discovery.finder.model.FinderListItem
import app.news2.ArticleItemHolder
import app.paging.PagingViewHolder

class DiscoveryArticleViewHolder(val articleHolder: ArticleItemHolder): PagingViewHolder<FinderListItem>(articleHolder.binding.root) {

    var item: FinderListItem ? = null
    override fun bind(dataPosition: Int, item: FinderListItem) {
        this.item = item
        articleHolder.searchText = item.searchText

        // With no news, the wrapped holder is not rebound and keeps whatever it showed before.
        item.finderItem.news?.let {
            articleHolder.bind(dataPosition, it)
        }
    }
}
