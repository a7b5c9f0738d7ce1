package com.netease.buff.csgo.collections.ui.relatedGoods

import app.listing.router.CollectionNavigator
import app.paging.PagingViewHolder
import com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedItemsFragment2.RelatedItem
import com.netease.buff.databinding.OverviewItemBinding
import extensions.onClick

/**
 * The last entry of the related goods: tapping it opens the list of all collections.
 */
class OverviewViewHolder(private val binding: OverviewItemBinding) : PagingViewHolder<RelatedItem>(binding.root) {

    init {
        binding.root.onClick {
            CollectionNavigator.openCollection(binding.root.context)
        }
    }

    override fun bind(dataPosition: Int, item: RelatedItem) {}
}
