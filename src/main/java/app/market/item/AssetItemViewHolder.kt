package app.market.item

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.AssetItemBinding
import com.netease.buff.market.model.RankItem
import extensions.gone
import extensions.loadGoodsIcon

/**
 * A row of one item of a goods' paint-wear ranking (an item folded under a ranked row): its icon,
 * name, wear and price.
 */
open class AssetItemViewHolder(val binding: AssetItemBinding) : RecyclerView.ViewHolder(binding.root) {

    /** Shows [item]. */
    open fun bindItem(item: RankItem) {
        binding.rankText.text = ""
        binding.expandText.gone()
        bindAsset(item)
    }

    protected fun bindAsset(item: RankItem) {
        val goods = item.goods ?: item.sellOrder?.goods
        binding.iconView.loadGoodsIcon(goods?.iconUrl, goods?.appId, item.assetInfo)
        binding.nameText.text = goods?.name ?: ""
        binding.paintWearText.text = item.assetInfo.wearTextWithPrefix ?: ""
        binding.priceText.text = item.sellOrder?.priceText ?: ""
    }

    /** Runs [onClick] on a tap of the row. */
    fun bindClickListener(onClick: () -> Unit) {
        binding.root.setOnClickListener { onClick() }
    }
}
