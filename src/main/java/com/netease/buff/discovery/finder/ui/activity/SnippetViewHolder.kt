/*
 * Shows a discovery finder item's news by delegating to a wrapped NewsItemViewHolder; when news is
 * null the view is left unchanged from its last bind.
 */
package com.netease.buff.discovery.finder.ui.activity

import com.netease.buff.discovery.finder.model.DiscoveryFinderItem
import news.ui.list.NewsItemViewHolder
import app.paging.PagingViewHolder

class SnippetViewHolder(private val snippetViewHolder: NewsItemViewHolder) : PagingViewHolder<DiscoveryFinderItem>(snippetViewHolder.binding.root) {
  private var item: DiscoveryFinderItem? = null

  override fun bind(dataPosition: Int, item: DiscoveryFinderItem) {
    this.item = item

    item.news?.let {
      snippetViewHolder.bind(dataPosition, it)
    }
  }
}
