/*
 * Holder for a blank row, so binding does nothing whatever the item.
 */
package app.search.results

import app.scan.model.ListItem
import com.netease.buff.databinding.EmptyBinding

/**
 * 空白部分视图
 */
class EmptyViewHolder(binding: EmptyBinding) : SearchResultViewHolder(binding.root) {

    override fun bind(searchResultItem: ListItem) {

    }
}
