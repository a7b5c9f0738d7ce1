/*
 * Binds a finder list row as a news row, copying the row's listSource onto its news object before
 * delegating to NewsItemViewHolder.
 */
package com.netease.buff.discovery.finder.ui.activity

import com.netease.buff.discovery.finder.model.FinderListItem
import news.ui.list.NewsItemViewHolder
import app.paging.PagingViewHolder

internal class SnippetWrapperViewHolder(private val snippetViewHolder: NewsItemViewHolder) : PagingViewHolder<FinderListItem>(snippetViewHolder.binding.root) {
  private var item: FinderListItem? = null

  override fun bind(dataPosition: Int, item: FinderListItem) {
    this.item = item

    item.finderItem.news?.let {
      // This writes into the news object itself, so the value stays on it after this bind.
      it.listSource = item.listSource

      snippetViewHolder.bind(dataPosition, it)
    }
  }
}
