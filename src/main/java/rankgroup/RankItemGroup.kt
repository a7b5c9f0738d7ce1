package rankgroup

import com.netease.buff.market.model.RankItem

/**
 * One row group of a goods' paint-wear ranking: the ranked [rankItem] and the identical items
 * folded under it ([children]), shown below it while it is unfolded (`assetInfo.folded` false).
 */
data class RankItemGroup(val rankItem: RankItem, val children: List<RankItem> = rankItem.groupItems.orEmpty()) {

    fun getUniqueId(): String = rankItem.assetInfo.assetId

    companion object {
        /**
         * Finds the row at data [position] of [groups]: a group row calls [onGroup] with the
         * group's item and the group's index; a child row of an unfolded group calls [onChild]
         * with the group, its index, the child and the child's index in the group.
         */
        fun resolvePosition(
            groups: List<RankItemGroup>, position: Int,
            onGroup: (item: RankItem, groupIndex: Int) -> Unit,
            onChild: (group: RankItemGroup, groupIndex: Int, child: RankItem, childIndex: Int) -> Unit
        ) {
            var row = 0
            groups.forEachIndexed { index, group ->
                if (row == position) {
                    onGroup(group.rankItem, index)
                    return
                }
                row++
                if (!group.rankItem.assetInfo.folded) {
                    if (position < row + group.children.size) {
                        val childIndex = position - row
                        onChild(group, index, group.children[childIndex], childIndex)
                        return
                    }
                    row += group.children.size
                }
            }
        }
    }
}
