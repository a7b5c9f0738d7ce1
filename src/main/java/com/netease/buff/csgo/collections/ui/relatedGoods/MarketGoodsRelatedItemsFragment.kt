/*
 * Lists the containers related to one goods in a single-page list with a toolbar. newInstance
 * stores the goods id and name as fragment arguments, which are read lazily later. performRequest
 * fetches the whole list for that id in one RelatedCollectionsRequest call. Each row is bound by
 * GoodsViewHolder, and tapping a row opens the related-items screen for that container through
 * CollectionNavigator.
 */
package com.netease.buff.csgo.collections.ui.relatedGoods

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import com.netease.buff.databinding.MarketGoodsRelatedItemBinding
import extensions.color
import extensions.dimen
import util.getString
import extensions.hide
import extensions.inflater
import util.launchable
import extensions.loadImage
import extensions.onClick
import extensions.show
import extensions.toDoubleOrDefault
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import app.like.formatCurrencyFromDefaultString
import app.collections.requests.RelatedCollectionsRequest
import res.Colors
import res.Dimens
import res.Ids
import res.Strings
import app.listing.router.CollectionNavigator

class MarketGoodsRelatedItemsFragment : ListFragment() {

    companion object {

        /**
         * The bundle keys "goodsId" and "goodsName" must match the keys read by the lazy
         * properties below.
         */
        fun newInstance(goodsId: String, goodsName: String?): MarketGoodsRelatedItemsFragment {
            val fragment = MarketGoodsRelatedItemsFragment()
            val bundle = Bundle()
            bundle.putString("goodsId", goodsId)
            bundle.putString("goodsName", goodsName)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * With multiPage false, one request fills the list, which is why performRequest ignores
     * startPage and pageSize.
     */
    override val multiPage: Boolean = false

    override val listDividerMargins: Boolean = false
    /**
     * Halves the divider dimension with integer division, so 3 px gives a 1 px line.
     */
    override val listDividerWidth: Int by lazy { dimen(Dimens.dividerWidth) / 2 }
    override val listDividerColor: Int by lazy { color(Colors.dividerColor) }

    override val titleTextResId: Int = Strings.relatedGoodsTitle

    override val emptyTextResId: Int = Strings.listEmpty
    /**
     * An ended list shows the same text as an empty one.
     */
    override val endedTextResId: Int = emptyTextResId

    /**
     * Read on first use. The !! throws if the fragment was not created through newInstance.
     */
    private val goodsId: String by lazy { arguments?.getString("goodsId")!! }
    private val goodsName: String by lazy { arguments?.getString("goodsName")!! }

    override val hasToolbar: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after super so the toolbar view exists. It is also the first read of
        // goodsName.
        view.findViewById<ToolbarView>(Ids.toolbar).setTitle(goodsName)
    }

    /**
     * force is ignored as well. Every call issues a fresh request for goodsId.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any {
        return RelatedCollectionsRequest(goodsId).fetch()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): GoodsViewHolder {
        val binding = MarketGoodsRelatedItemBinding.inflate(parent.inflater(), parent, false)
        return GoodsViewHolder(binding)
    }

    class GoodsViewHolder(private val binding: MarketGoodsRelatedItemBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<MarketGoodsRelatedItemsResponse.ContainerGoods> {

        private lateinit var item: MarketGoodsRelatedItemsResponse.ContainerGoods

        /**
         * The listener is attached once per holder, but it reads item only at click time. A
         * recycled holder therefore opens whatever row was bound last, and a row with a null id
         * ignores the tap.
         */
        init {
            binding.root.onClick {
                val key = item.id ?: return@onClick
                CollectionNavigator.openRelatedItems(binding.root.context.launchable(), CollectionNavigator.SearchParams(
                    key,
                    true,
                    item.appId,
                    item.name
                ))
            }
        }

        override fun bind(dataPosition: Int, item: MarketGoodsRelatedItemsResponse.ContainerGoods) {
            this.item = item

            // Only the first row shows the collections title and the divider, so the list reads as
            // one titled section.
            if (dataPosition == 0) {
                binding.collectionsTitle.text = getString(Strings.collectionsTitle)
                binding.collectionsTitle.show()
                binding.divider.show()
            } else {
                binding.collectionsTitle.hide()
                binding.divider.hide()
            }
            binding.itemsTitle.text = getString(Strings.itemsTitle)

            // A missing or zero price shows the placeholder text instead.
            binding.goodsPrice.text = item.price?.let {
                // An unparsable price such as "abc" falls back to 0.0 and also gets the
                // placeholder. "12.5" passes through and is formatted as currency.
                if (it.toDoubleOrDefault(0.0) == 0.0) null else it
            }?.formatCurrencyFromDefaultString() ?: getString(Strings.priceUnavailable)
            binding.goodsIcon.loadImage(item.iconUrl)
            binding.goodsName.text = item.name
        }

    }
}
