package market.paintwear.rank

import androidx.recyclerview.widget.LinearLayoutManager
import app.market.item.RankItemViewHolder
import com.netease.buff.databinding.AssetItemBinding
import extensions.gone
import extensions.show
import rankgroup.RankItemGroup

/**
 * The ranked row pinned at the top of the paint-wear ranking while its folded items scroll below
 * it: shown for an unfolded group whose row has scrolled away. A tap folds the group again through
 * [onFold] (group index, adapter position of the group row).
 */
class StickyHeaderViewHolder(
    private val binding: AssetItemBinding,
    private val contract: RankItemViewHolder.RankContract,
    private val onFold: (itemPosition: Int, subItemPosition: Int) -> Unit
) {
    private val holder = RankItemViewHolder(binding, contract)

    /** Shows the group of the row at [firstVisibleIndex] of [groups], if that row is one of its folded items. */
    fun bind(groups: List<RankItemGroup>, firstVisibleIndex: Int, layoutManager: LinearLayoutManager) {
        var shown = false
        if (contract.shouldShowHeader()) {
            RankItemGroup.resolvePosition(groups, firstVisibleIndex, { _, _ -> }, { group, groupIndex, _, childIndex ->
                shown = true
                holder.bindRankItem(group.rankItem, groupIndex)
                // The group row sits childIndex + 1 rows above the first visible one.
                val groupRow = layoutManager.findFirstVisibleItemPosition() - childIndex - 1
                binding.root.setOnClickListener { onFold(groupIndex, groupRow) }
            })
        }
        if (shown) binding.root.show() else binding.root.gone()
    }
}
