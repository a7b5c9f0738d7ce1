package app.market.item

import com.netease.buff.R
import com.netease.buff.databinding.AssetItemBinding
import com.netease.buff.market.model.RankItem
import extensions.gone
import extensions.show

/**
 * A ranked row of a goods' paint-wear ranking: the rank, the item, and (for a row that stands for
 * several identical items) a fold switch with their count.
 */
class RankItemViewHolder(binding: AssetItemBinding, private val contract: RankContract) : AssetItemViewHolder(binding) {

    /** What the page tells its ranked rows: whether the rank header shows, and the rank type. */
    interface RankContract {
        fun shouldShowHeader(): Boolean
        fun getType(): String
    }

    /** Shows [item], ranked at [rankIndex] (0 for the first). */
    fun bindRankItem(item: RankItem, rankIndex: Int) {
        binding.rankText.text = "${rankIndex + 1}"
        bindAsset(item)
        val children = item.groupItems.orEmpty()
        if (children.isEmpty()) {
            binding.expandText.gone()
            binding.expandText.setOnClickListener(null)
        } else {
            binding.expandText.show()
            binding.expandText.text = binding.root.resources.getString(
                if (item.assetInfo.folded) R.string.paint_wear_rank_unfold else R.string.paint_wear_rank_fold, children.size
            )
        }
    }

    /** Runs [onClick] with the row's adapter position on a tap of the row, which folds or unfolds it. */
    fun setExpandClickListener(onClick: (Int) -> Unit) {
        val listener = android.view.View.OnClickListener {
            val position = bindingAdapterPosition
            if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION) onClick(position)
        }
        binding.root.setOnClickListener(listener)
        binding.expandText.setOnClickListener(listener)
    }
}
