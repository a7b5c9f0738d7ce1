/*
 * Shows a container's special item (icon, name and price) from a SpecialItem entry. Tapping it
 * opens the related-items list of the same id, container flag and type, limited to unusual goods,
 * with no overview entry.
 */
package com.netease.buff.csgo.collections.ui.relatedGoods

import app.like.formatCurrencyFromDefaultString
import app.listing.router.CollectionNavigator
import app.paging.PagingViewHolder
import com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedItemsFragment2.RelatedItem
import com.netease.buff.databinding.SpecialItemBinding
import extensions.loadImage
import extensions.onClick
import extensions.toDoubleOrDefault
import extensions.toLaunchable

/**
 * The special item entry (knife or gloves) at the end of a container's goods; tapping it lists the
 * unusual goods of the same container.
 */
class SpecialItemViewHolder(
    private val binding: SpecialItemBinding,
    private val id: String,
    private val isContainer: Boolean,
    private val containerType: String?
) : PagingViewHolder<RelatedItem>(binding.root) {

    /**
     * The click target is fixed by the constructor arguments, not by the bound item, so one
     * listener set at creation serves every bind.
     */
    init {
        binding.root.onClick {
            CollectionNavigator.openRelatedItems(
                binding.root.context.toLaunchable(),
                CollectionNavigator.SearchParams(id, isContainer, containerType, customTitle = null,
                    showOverview = false, scope = CollectionNavigator.SearchScope.ONLY_UNUSUAL)
            )
        }
    }

    override fun bind(dataPosition: Int, item: RelatedItem) {
        // Only SpecialItem entries reach this holder, through view type 2.
        val goods = (item as RelatedItem.SpecialItem).containerGoods
        binding.icon.loadImage(goods.iconUrl(), appId = goods.appId)
        binding.name.text = goods.name()
        // A missing price, or one that reads as 0.0, leaves the text null, so no price shows. For
        // example, "0.00" hides the price, while "12.5" is formatted as currency.
        binding.price.text = goods.price?.takeIf { it.toDoubleOrDefault(0.0) != 0.0 }?.formatCurrencyFromDefaultString()
    }
}
