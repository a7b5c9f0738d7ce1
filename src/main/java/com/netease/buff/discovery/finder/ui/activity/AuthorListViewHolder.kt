/*
 * Binds a paged finder row that shows a title and a horizontal strip of authors, using one
 * AuthorListAdapter created per holder. Rows that are not of AUTHOR type, or that have no authors,
 * hide both the title and the strip.
 */
package com.netease.buff.discovery.finder.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemDiscoveryContractBinding
import com.netease.buff.discovery.finder.model.FinderListItem
import com.netease.buff.discovery.finder.model.FinderItemType
import app.paging.PagingViewHolder
import extensions.hide
import extensions.show

class AuthorListViewHolder(val binding: ItemDiscoveryContractBinding): PagingViewHolder<FinderListItem>(binding.root) {

    init {
        binding.list.adapter = AuthorListAdapter()
        binding.list.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
    }

    override fun bind(dataPosition: Int, item: FinderListItem) {
        val finderItem = item.finderItem
        // A hidden row leaves the adapter's previous authors in place; they are replaced only on
        // the next visible bind.
        if(finderItem.type != FinderItemType.AUTHOR || finderItem.authors.isEmpty()) {
            binding.title.hide()
            binding.list.hide()
        } else {
            binding.title.show()
            binding.list.show()
            (binding.list.adapter as? AuthorListAdapter)?.setAuthors(finderItem.authors)
        }
    }
}
