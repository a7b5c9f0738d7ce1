/*
 * Binds one related-goods row in a paged list. bind casts each item to NormalItem and keeps its
 * data for the click handler set in init. It then shows a rarity header only at positions listed
 * in rarityGroupsPos and builds the price text. A tap opens the goods page for the data from the
 * most recent bind.
 */
package com.netease.buff.csgo.collections.ui.relatedGoods

import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedItemsFragment2.RelatedItem
import com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedItemsFragment2.RelatedItem.NormalItem
import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.databinding.RelatedGoodsItemBinding
import app.paging.PagingViewHolder
import com.netease.buff.R
import util.getString
import extensions.hide
import utils.launchableOf
import extensions.loadImage
import util.setClickAction
import extensions.show
import extensions.toDoubleOrDefault

internal class RelatedGoodsViewHolder(
    private val binding: RelatedGoodsItemBinding,
    private val rarityGroupsPos: Map<String, Int>
) : PagingViewHolder<RelatedItem>(binding.root) {

    /**
     * Reassigned on every bind so that a recycled holder's click target matches the row it now
     * shows.
     */
    private lateinit var item: MarketGoodsRelatedItemsResponse.RelatedGoods

    init {
        binding.root.setClickAction {
            MarketGoodsRouter.launchFromGoods(
                launchableOf(binding.root.context),
                item.goodsId,
                item.goods.game,
                initGoods = item.goods
            )
        }
    }

    override fun bind(dataPosition: Int, item: RelatedItem) {
        // Any RelatedItem that is not a NormalItem throws ClassCastException here.
        this.item = (item as NormalItem).data

        // Both branches set the header's visibility, so a recycled view never keeps a header from
        // its previous row.
        if (rarityGroupsPos.values.contains(dataPosition)) {
            val tag = this.item.tag
            val tagColor = this.item.tagColor
            if (tag != null && tagColor != null) {
                binding.header.show()
                binding.header.text = tag.displayName
                binding.header.setBackgroundColor(tagColor.toInt())
            } else {
                binding.header.hide()
            }
        } else {
            binding.header.hide()
        }
        binding.icon.loadImage(this.item.goods.iconUrl, this.item.goods.name)
        binding.name.text = this.item.name

        // With equal prices a single value is shown. "", "0", or anything parsing to 0.0, such as
        // "0.00", shows the cannot-bid text instead.
        if (this.item.price == this.item.referencePrice) {
            binding.price.text = if (this.item.price == "" || this.item.price == "0") {
                getString(R.string.goods_price_cannot_bid)
            } else if (this.item.price.toDoubleOrDefault(0.0) == 0.0) {
                getString(R.string.goods_price_cannot_bid)
            } else {
                formatCurrencyFromDefaultString(this.item.price)
            }
        } else {
            // Differing prices fill one template with two slots. A zero or unparsable value
            // becomes empty, so price "12.5" and referencePrice "0" give the formatted 12.5 and
            // "".
            val buyNowPrice = if (this.item.price.toDoubleOrDefault(0.0) == 0.0) {
                ""
            } else {
                formatCurrencyFromDefaultString(this.item.price)
            }
            val buyOrderPrice = if (this.item.referencePrice.toDoubleOrDefault(0.0) == 0.0) {
                ""
            } else {
                formatCurrencyFromDefaultString(this.item.referencePrice)
            }
            binding.price.text = getString(
                R.string.goods_price_reprice_with_buy_order,
                buyNowPrice,
                buyOrderPrice
            )
        }
    }
}
