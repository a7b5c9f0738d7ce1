/*
 * Shows the related-goods header of a market page: the container item's icon, name and reference
 * price, plus a title and subtitle chosen by search scope and container type. bindRelatedData
 * stores the response, renders it through onReload2, and then wires the tap that opens the
 * container item's goods page. onReload2 reads only the relatedData field, so a reload redraws
 * whatever was last stored there. In the unusual-only scope the goods part is hidden and no tap is
 * wired.
 */
package app.market.relateditems

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import com.netease.buff.databinding.IncludedBinding
import util.getString
import extensions.hide
import extensions.loadImage
import extensions.onClick
import extensions.parseDoubleOrDefault
import extensions.show
import extensions.toLaunchable
import goods.ContainerType
import app.listing.router.CollectionNavigator
import app.paging.PagingLifecycle
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.R

class RelatedItemsViewHolder(private val binding: IncludedBinding, val isContainer: Boolean, private val containerType: String?, val mode: CollectionNavigator.SearchScope) : RecyclerView.ViewHolder(binding.root), PagingLifecycle {

    var relatedData: MarketGoodsRelatedItemsResponse.Data? = null

    fun bindRelatedData(relatedData: MarketGoodsRelatedItemsResponse.Data?) {
        this.relatedData = relatedData

        // The hash name gates the click. Without a non-empty one, or outside the ALL scope, any
        // earlier listener is removed so a recycled holder does not keep it.
        val hashName = relatedData?.containerGoods()?.marketHashName()
        onReload2()

        if (relatedData != null && hashName != null && hashName.isNotEmpty() && mode == CollectionNavigator.SearchScope.ALL) {
            binding.containerClickableArea.onClick {
                // The listener captures the bound response, not the field, and reads the id at tap
                // time, doing nothing when it is null.
                val goodsId = relatedData.containerGoods()?.id ?: return@onClick
                MarketGoodsRouter.launchActivity(binding.root.context.toLaunchable(), goodsId, gameId = "csgo",
                    initGoodsInfo = MarketGoodsHeader.fromContainerGoods("csgo", relatedData.containerGoods()))
            }
        } else {
            binding.containerClickableArea.setOnClickListener(null)
        }
    }

    override fun onReload2() {
        // Scopes other than ALL and ONLY_UNUSUAL fall through without touching any view, so views
        // keep their state from the previous bind.
        when(mode) {
            CollectionNavigator.SearchScope.ALL -> {
                when {
                    relatedData?.containerGoods() == null -> {
                        binding.goodsIcon.hide()
                        binding.goodsNameView.hide()
                        binding.refPriceLabel.hide()
                        binding.refPrice.hide()
                    }
                    else -> {
                        binding.goodsIcon.show()
                        binding.goodsNameView.show()
                        binding.refPriceLabel.show()
                        binding.refPrice.show()

                        relatedData?.containerGoods()?.let { goods ->
                            binding.goodsIcon.loadImage(goods.iconUrl(), appId = PersistentConfig.appId)

                            // When refPriceValue is null, the label and price text are left as
                            // they were. A price that parses to 0.0, with 0.0 given as the
                            // default, shows the empty-value string, while 12.5 goes through the
                            // currency formatter.
                            goods.refPriceValue()?.let {
                                binding.refPriceLabel.text = getString(R.string.reference_price_2)
                                binding.refPrice.text = if (it.parseDoubleOrDefault(0.0) == 0.0) {
                                    getString(R.string.empty_value)
                                } else {
                                    it.formatCurrencyFromDefaultString()
                                }
                            }

                            binding.goodsNameView.text = goods.name()
                        }
                    }
                }

                if (isContainer) {
                    binding.containerTitle.hide()
                    binding.containerSubtitle.text = getString(R.string.contains)
                } else {
                    binding.containerTitle.show()

                    // Container types other than item set and weapon case leave the title and
                    // subtitle text unchanged.
                    when (containerType) {
                        ContainerType.ITEM_SET.value -> {
                            binding.containerTitle.text = getString(R.string.market_goods_item_set)
                            binding.containerSubtitle.text = getString(R.string.collected_in)
                        }
                        ContainerType.WEAPON_CASE.value -> {
                            binding.containerTitle.text = getString(R.string.market_goods_related_weapon_cases)
                            binding.containerSubtitle.text = getString(R.string.contains)
                        }
                    }
                }
            }
            // Hides the title along with all goods views, leaving only the subtitle visible with
            // its text.
            CollectionNavigator.SearchScope.ONLY_UNUSUAL -> {
                binding.containerTitle.hide()
                binding.goodsIcon.hide()
                binding.goodsNameView.hide()
                binding.refPriceLabel.hide()
                binding.refPrice.hide()

                binding.containerSubtitle.text = getString(R.string.only_unusual_subtitle)
            }
            else -> Unit
        }

    }
}
