package com.netease.buff.discovery.finder.ui.activity

import findermodel.FinderItemContainer
import app.news2.ArticleItemHolder
import app.paging.PagingViewHolder

class DiscoveryArticleViewHolder(val articleHolder: ArticleItemHolder): PagingViewHolder<FinderItemContainer>(articleHolder.binding.root) {

    var item: FinderItemContainer ? = null
    override fun bind(dataPosition: Int, item: FinderItemContainer) {
        this.item = item
        // The search text is applied even when the item has no news to bind.
        articleHolder.setSearchText(item.searchText)

        item.finderItem.news?.let {
            articleHolder.bind(dataPosition, it)
        }
    }
}
