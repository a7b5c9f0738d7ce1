/*
 * Shows the contract section of the finder feed as a title above a horizontal list. The title,
 * adapter and layout manager are set once in `init`. `bind` shows the section and pushes the
 * contracts into the list's adapter only when the item is of contract type and has at least one
 * contract. Otherwise it hides both the title and the list.
 */
package com.netease.buff.discovery.finder.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.databinding.ItemDiscoveryContractBinding
import com.netease.buff.R
import util.getString
import extensions.hide
import extensions.show
import com.netease.buff.discovery.finder.model.FinderItemType
import com.netease.buff.discovery.finder.model.FinderListItem
import app.paging.PagingViewHolder

class ContractSectionViewHolder(val binding: ItemDiscoveryContractBinding): PagingViewHolder<FinderListItem>(binding.root) {
    init {

        binding.title.text = getString(R.string.discovery_contract_title)

        binding.list.adapter = BrameDorContractAdapter()
        binding.list.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
    }
    override fun bind(dataPosition: Int, item: FinderListItem) {
        val data = item.finderItem

        if (data.type == FinderItemType.CONTRACT && data.contracts.isNotEmpty()) {
            binding.title.show()
            binding.list.show()

            (binding.list.adapter as? BrameDorContractAdapter)?.updateItems(data.contracts)
        }
        else {
            binding.title.hide()
            binding.list.hide()
        }

    }
}
