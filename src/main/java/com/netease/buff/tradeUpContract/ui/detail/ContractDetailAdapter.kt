/*
 * Shows a trade-up contract in a RecyclerView, built from the sections in items: an optional title
 * row, the ingredient goods, the outcome goods and a history. Ingredients and outcomes are grouped
 * by goods id. Each group takes a title row plus a grid padded to whole rows of gridCount cells.
 * resolvePosition walks the sections to turn an adapter position into a section, group and cell,
 * and view typing and binding both rely on it. Each single edit of the ingredients rebuilds their
 * groups, drops the outcome section and empties the outcomes in BrameDorContractState until
 * updateOutcomes sets them again. Folding moves a section's groups into collapsedGroups, and
 * updates regroup whichever list the expanded flag selects.
 */
package com.netease.buff.tradeUpContract.ui.detail

import extensions.exhaustive
import extensions.inflater
import helpers.GridLayouts
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.GoodsGroup
import com.netease.buff.tradeUpContract.model.TradeUpContractHistory
import com.netease.buff.tradeUpContract.model.TradeUpContractUserInfo
import com.netease.buff.widget.view.EditableAssetView
import com.netease.buff.databinding.HistoryItemBinding
import com.netease.buff.databinding.ItemContractDetailGroupTitleBinding
import com.netease.buff.databinding.ItemContractDetailTitleBinding
import com.netease.buff.databinding.OutcomeItemBinding
import com.netease.buff.market.model.BasicUser
import ff.ContractItem
import app.ui2.ViewPool
import bramedor.contract.BrameDorContractState

/**
 * contractListener hears each change of the sections, and also hears taps when it implements
 * Listener; editable is only handed out through isEditable.
 */
class ContractDetailAdapter(
    context: Context,
    private val contractListener: OnContractChangedListener? = null,
    private val editable: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnContractChangedListener {

        /**
         * Called after the sections change and before the full redraw; refreshHeader does not call
         * it.
         */
        fun onContractChanged()

    }

    /** What an editing screen hears of taps on the goods cells, besides the contract's changes. */
    interface Listener : OnContractChangedListener {

        fun onIngredientsClick(sender: View, item: CustomizeGoods, isDelete: Boolean, position: Int)

        fun onOutcomesClick(sender: View, item: CustomizeGoods)

        /** The outcomes were folded ([state] false) or unfolded. */
        fun onOutcomeCollapseClick(state: Boolean)
    }

    /** The tap listener of an editing screen, when it gave one. */
    val clickListener: Listener?
        get() = contractListener as? Listener

    /**
     * Cells per grid row; each group's goods are padded to a multiple of it here and in
     * resolvePosition, so it has to be above zero, since the padding takes a remainder by it.
     */
    private val gridCount = GridLayouts.columnCount(context, true)

    /**
     * Pool that the editable goods cells take their AssetView from in onCreateViewHolder.
     */
    private val imageLoader = ViewPool.create(context)

    /**
     * Sections in display order; resolvePosition and both row counts walk them in this order, so
     * any change to them must be followed by a notify call.
     */
    val items: MutableList<ContractItem> = mutableListOf()

    /**
     * Call only on a folded section: it flips the flag rather than setting it, and appends the
     * saved groups to groups; collapsedGroups keeps its copy until the next fold replaces it.
     */
    fun expandItem(item: ContractItem) {
        item.expanded = !item.expanded
        item.groups.addAll(item.collapsedGroups)
        notifyDataSetChanged()
    }

    fun isEditable() = editable

    /**
     * Counts only the title row and the ingredient rows; outcome and history sections add nothing.
     * For example, a title plus ingredients in groups of 3 and 5 with gridCount 4 give 1 + (4 + 8
     * + 2 + 1) = 16.
     */
    fun getTotalRowCount(): Int {
        return items.sumOf {
            when (it.type) {
                ContractItem.ItemType.OUTCOME -> 0
                ContractItem.ItemType.TITLE -> 1
                ContractItem.ItemType.INGREDIENT -> groupRows(it)
                ContractItem.ItemType.HISTORY -> 0
            }.exhaustive
        }
    }

    /**
     * Call only on an open section: it flips the flag, moves the groups into collapsedGroups and
     * leaves groups empty, so the section shows only its header row.
     */
    fun collapseItem(item: ContractItem) {
        item.expanded = !item.expanded
        item.collapsedGroups.clear()
        item.collapsedGroups.addAll(item.groups)
        item.groups.clear()
        notifyDataSetChanged()
    }

    fun updateContract(
        contractTitle: String? = null,
        createdTime: Long? = null,
        hotCount: Long? = null,
        commentCount: Long? = null,
        userInfo: TradeUpContractUserInfo? = null,
        ingredients: List<CustomizeGoods>? = null,
        outcomes: MutableList<CustomizeGoods>? = null,
        history: List<TradeUpContractHistory>? = null,
    ) {
        // Rebuilds every section from scratch in a fixed order (title, ingredients, outcomes,
        // history), so earlier fold states and edits are dropped.
        items.clear()
        if (!contractTitle.isNullOrBlank()) {
            items.add(
                createTitleItem(
                    contractTitle,
                    createdTime,
                    hotCount,
                    commentCount,
                    userInfo
                )
            )
        }
        // An empty but non-null list still adds the section; its groups are then only the
        // placeholder group.
        if (ingredients != null) {
            items.add(
                createIngredientItem(
                    ingredients.toMutableList(),
                )
            )
        }
        // Unlike ingredients, outcomes are left out when empty.
        if (!outcomes.isNullOrEmpty()) {
            items.add(
                createOutcomeItem(outcomes)
            )
        }
        // History also needs userInfo, which is what lets onBindViewHolder unwrap it with !!.
        if (!history.isNullOrEmpty() && userInfo != null) {
            items.add(
                createHistoryItem(userInfo, history)
            )
        }
        contractListener?.onContractChanged()

        notifyDataSetChanged()
    }

    /**
     * A published contract: its title row (author, time, comments) and its goods. [description]
     * and [updatedAt] are not shown in the list.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setContractDetail(
        contractTitle: String?,
        author: BasicUser?,
        description: String?,
        createdAt: Long?,
        updatedAt: Long?,
        ingredients: List<CustomizeGoods>,
        outcomes: MutableList<CustomizeGoods>,
        commentCount: Long?
    ) = updateContract(
        contractTitle,
        createdTime = createdAt,
        commentCount = commentCount,
        userInfo = TradeUpContractUserInfo(author),
        ingredients = ingredients,
        outcomes = outcomes
    )

    /**
     * The contract being edited: its title row with what it costs and brings in ([averageCost],
     * [averageIncome], [returnRate] and the chance [coverageText] of breaking even) and its goods.
     */
    fun updateContract(
        contractTitle: String?,
        averageCost: Double?,
        averageIncome: Double?,
        coverageText: String?,
        returnRate: Double?,
        ingredients: List<CustomizeGoods>,
        outcomes: List<CustomizeGoods>
    ) {
        // The header values come after the rebuild, because updateContract makes a fresh title
        // item without them.
        updateContract(contractTitle, ingredients = ingredients, outcomes = outcomes.toMutableList())
        refreshHeader(averageCost, averageIncome, coverageText, returnRate)
    }

    /** Shows the contract's current cost, income, return rate and coverage in its title row. */
    fun refreshHeader(
        averageCost: Double? = BrameDorContractState.averageCost,
        averageIncome: Double? = BrameDorContractState.averageIncome,
        coverageText: String? = BrameDorContractState.coverageText,
        returnRate: Double? = BrameDorContractState.returnRate
    ) {
        // With no title row, as when the title was blank, nothing happens. Otherwise the item is
        // swapped for a copy rather than changed in place, and only that row is redrawn.
        val index = items.indexOfFirst { it.type == ContractItem.ItemType.TITLE }
        if (index == -1) return
        items[index] = items[index].copy(averageCost = averageCost, averageIncome = averageIncome, coverageText = coverageText, returnRate = returnRate)
        notifyItemChanged(index)
    }

    /** Removes the ingredient [id] from the list and from the contract. */
    fun removeGoodsAt(id: String) {
        val ingredientItem = items.find { it.type == ContractItem.ItemType.INGREDIENT } ?: return
        // Every ingredient with this id goes, not just the first; an unknown id removes nothing
        // but still clears the outcomes in refreshPlaceholders.
        val removed = ingredientItem.ingredients.filter { it.id == id }
        ingredientItem.ingredients.removeAll(removed)
        BrameDorContractState.removeGoods(removed)
        // Rebuilds the list the section shows now: groups when unfolded, collapsedGroups when
        // folded.
        val groups = if (ingredientItem.expanded) ingredientItem.groups else ingredientItem.collapsedGroups
        groups.clear()
        groups.addAll(groupIngredients(ingredientItem.ingredients))
        refreshPlaceholders()
    }

    /** Folds or unfolds the outcomes as [BrameDorContractState.isOutcomesExpanded] says. */
    fun updateOutcomesState() {
        val outcome = items.find { it.type == ContractItem.ItemType.OUTCOME } ?: return
        // Acts only when the section and the state differ, since expandItem and collapseItem flip
        // the flag instead of setting it.
        if (outcome.expanded != BrameDorContractState.isOutcomesExpanded) {
            if (outcome.expanded) collapseItem(outcome) else expandItem(outcome)
        }
    }

    /** Only the title and the goods of a contract. */
    fun setContractGoods(
        contractTitle: String?,
        ingredients: List<CustomizeGoods>,
        outcomes: MutableList<CustomizeGoods>
    ) = updateContract(contractTitle, ingredients = ingredients, outcomes = outcomes)

    private fun createHistoryItem(
        userInfo: TradeUpContractUserInfo,
        history: List<TradeUpContractHistory>
    ): ContractItem {
        return ContractItem(
            type = ContractItem.ItemType.HISTORY,
            userInfo = userInfo,
            history = history,
        )
    }

    private fun createIngredientItem(ingredients: MutableList<CustomizeGoods>): ContractItem {
        return ContractItem(
            type = ContractItem.ItemType.INGREDIENT,
            ingredients = ingredients,
            groups = groupIngredients(ingredients),
        )
    }

    /**
     * Valid goods are grouped by goodsId in order of first appearance, and both each group and the
     * list of groups are sorted by sortKey, highest first. Invalid goods follow in one group with
     * id "iv". A placeholder group "pv" comes last when there are fewer than 10 goods, invalid
     * ones counted: 9 goods get one, 10 do not.
     */
    private fun groupIngredients(initData: List<CustomizeGoods>): MutableList<GoodsGroup> {
        val groups = mutableListOf<GoodsGroup>()
        val normalData = initData.filter { !it.isInvalid }
        val invalidData = initData.filter { it.isInvalid }
        normalData.forEach { item ->
            groups.find { it.id == item.goodsId }
                ?.goods?.add(item) ?: run {
                groups.add(GoodsGroup(item.name, item.goodsId, mutableListOf(item)))
            }

        }
        groups.forEach {
            if (it.goods.size > 1) {
                it.goods.sortByDescending { it.sortKey }
            }
        }
        if (groups.size > 1) {
            groups.sortByDescending { it.sortKey }
        }
        if (invalidData.isNotEmpty()) {
            groups.add(
                GoodsGroup(
                    GoodsGroup.INVALID_NAME, "iv",
                    invalidData.sortedByDescending { it.sortKey }.toMutableList()
                )
            )
        }
        if (10 - initData.size > 0) {
            groups.add(
                GoodsGroup(
                    GoodsGroup.PLACE_HOLDER_NAME,
                    "pv",
                    mutableListOf(CustomizeGoods.createPlaceholder())
                )
            )
        }

        return groups
    }

    private fun createOutcomeItem(outcomes: MutableList<CustomizeGoods>): ContractItem {
        return ContractItem(
            type = ContractItem.ItemType.OUTCOME,
            ingredients = outcomes,
            groups = groupOutcomes(outcomes),
        )
    }

    /**
     * Same grouping and sorting as groupIngredients, but with no invalid or placeholder group.
     */
    private fun groupOutcomes(initData: List<CustomizeGoods>): MutableList<GoodsGroup> {
        val groups = mutableListOf<GoodsGroup>()
        initData.forEach { item ->
            groups.find { it.id == item.goodsId }
                ?.goods?.add(item) ?: run {
                groups.add(GoodsGroup(item.name, item.goodsId, mutableListOf(item)))
            }
        }
        groups.forEach {
            if (it.goods.size > 1) {
                it.goods.sortByDescending { it.sortKey }
            }
        }
        if (groups.size > 1) {
            groups.sortByDescending { it.sortKey }
        }
        return groups
    }

    private fun createTitleItem(
        contractTitle: String,
        createdTime: Long?,
        hotCount: Long?,
        commentCount: Long?,
        userInfo: TradeUpContractUserInfo?
    ): ContractItem {
        return ContractItem(
            type = ContractItem.ItemType.TITLE,
            title = contractTitle,
            createdTime = createdTime,
            hotCount = hotCount,
            commentCount = commentCount,
            userInfo = userInfo,
        )
    }

    /**
     * True when there is no ingredient section, or when any of newItems is absent from
     * selectedGoods or is marked modified. Goods only dropped from the list do not count, and an
     * empty newItems gives false when the section exists.
     */
    fun hasIngredientChanges(newItems: List<CustomizeGoods>): Boolean {
        return items.find {
            it.type == ContractItem.ItemType.INGREDIENT
        }?.let {
            val old = it.selectedGoods
            newItems.any {
                !old.contains(it) || it.isModified
            }
        } ?: true
    }

    /**
     * groupIndex and columnIndex are the section and group indexes from resolvePosition and index
     * items and groups directly, so on a folded section, whose groups are empty, or with a stale
     * index this throws IndexOutOfBoundsException.
     */
    fun removeColumn(groupIndex: Int, columnIndex: Int) {
        val ingredientItem = items[groupIndex]
        val column = ingredientItem.groups[columnIndex]

        column.goods.forEach {
            ingredientItem.ingredients.remove(it)
        }
        // The removed goods are mirrored into the contract state before their group disappears.
        BrameDorContractState.removeGoods(column.goods)
        ingredientItem.groups.removeAt(columnIndex)
        refreshPlaceholders()
    }

    fun removeGridItem(
        groupIndex: Int,
        columnIndex: Int,
        columnPos: Int,
    ) {
        // columnPos is the cell index inside the group as resolvePosition gives it, and it must
        // point at real goods, not at a padding cell.
        val ingredientItem = items[groupIndex]
        val column = ingredientItem.groups[columnIndex]
        val item = column.goods[columnPos]

        column.goods.remove(item)
        ingredientItem.ingredients.remove(item)
        BrameDorContractState.removeGoods(mutableListOf(item))

        // A group left empty is dropped so it keeps no title row of its own.
        if (column.goods.isEmpty()) {
            ingredientItem.groups.remove(column)
        }
        refreshPlaceholders()
    }

    /**
     * Runs after each ingredient removal. The outcome section is dropped and the state's outcomes
     * emptied, so no outcomes stay shown for ingredients that changed.
     */
    private fun refreshPlaceholders() {
        items.find { it.type == ContractItem.ItemType.OUTCOME }?.let {
            items.remove(it)
            BrameDorContractState.setOutcomes(arrayListOf())
        }

        items.find { it.type == ContractItem.ItemType.INGREDIENT }?.let {
            val groups = if (it.expanded) it.groups else it.collapsedGroups
            // The placeholder is added at most once, checked by its "pv" id, and goes after every
            // other group.
            if (it.remainingSlots > 0) {
                if (groups.firstOrNull { it.id == "pv" } == null) {
                    groups.add(
                        GoodsGroup(
                            GoodsGroup.PLACE_HOLDER_NAME,
                            "pv",
                            mutableListOf(CustomizeGoods.createPlaceholder())
                        )
                    )
                }
            }
        }
        contractListener?.onContractChanged()

        notifyDataSetChanged()
    }

    /**
     * pos indexes the ingredients list, not the adapter, and an index out of range throws. All
     * groups are rebuilt because the replacement may belong to another group or sort place. The
     * outcomes are then dropped as in refreshPlaceholders.
     */
    fun updateIngredient(pos: Int, updateGoods: CustomizeGoods) {
        val ingredientIdx = items.indexOfFirst { it.type == ContractItem.ItemType.INGREDIENT }
        if (ingredientIdx == -1) {
            return
        }
        val ingredientItem = items[ingredientIdx]
        ingredientItem.ingredients[pos] = updateGoods
        if (ingredientItem.expanded) {
            ingredientItem.groups.clear()
            ingredientItem.groups.addAll(groupIngredients(ingredientItem.ingredients))
        } else {
            ingredientItem.collapsedGroups.clear()
            ingredientItem.collapsedGroups.addAll(groupIngredients(ingredientItem.ingredients))
        }

        items.find { it.type == ContractItem.ItemType.OUTCOME }?.let {
            items.remove(it)
            BrameDorContractState.setOutcomes(arrayListOf())
        }

        contractListener?.onContractChanged()

        notifyDataSetChanged()
    }

    /**
     * With no outcome section yet, a new one is appended at the end of items, after any history
     * section; otherwise its goods are replaced and the list its flag selects is regrouped.
     */
    fun updateOutcomes(outcomes: MutableList<CustomizeGoods>) {
        val outcomeIndex = items.indexOfFirst { it.type == ContractItem.ItemType.OUTCOME }
        if (outcomeIndex == -1) {
            items.add(
                createOutcomeItem(outcomes)
            )
        } else {
            val outcome = items[outcomeIndex]
            outcome.ingredients.clear()
            outcome.ingredients.addAll(outcomes)
            if (outcome.expanded) {
                outcome.groups.clear()
                outcome.groups.addAll(groupOutcomes(outcomes))
            } else {
                outcome.collapsedGroups.clear()
                outcome.collapsedGroups.addAll(groupOutcomes(outcomes))
            }
        }

        contractListener?.onContractChanged()
        notifyDataSetChanged()
    }

    /**
     * View types as set by getItemViewType: 0 is the title, 1 a goods cell, 2 a section header, 3
     * a group title and 4 a history entry; headers of all three section kinds share
     * OutcomeViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> TitleViewHolder(
                ItemContractDetailTitleBinding.inflate(
                    parent.inflater(),
                    parent,
                    false
                )
            )

            // The cell's AssetView comes from the pool and is cast, and the holder is also handed
            // this adapter.
            1 -> EditableIngredientViewHolder(
                EditableAssetView(parent.context).apply { assetView = imageLoader.obtain() as AssetView },
                this
            )

            2 -> OutcomeViewHolder(
                OutcomeItemBinding.inflate(parent.inflater(), parent, false),
                this
            )

            3 -> IngredientViewHolder(
                ItemContractDetailGroupTitleBinding.inflate(
                    parent.inflater(),
                    parent,
                    false
                ), this
            )

            4 -> HistoryViewHolder(
                HistoryItemBinding.inflate(
                    parent.inflater(),
                    parent,
                    false
                )
            )

            else -> throw IllegalArgumentException("")
        }
    }

    /**
     * Each section counts as in groupRows, except history: its header, plus its entries only when
     * expanded. For example, a title, ingredients in groups of 3 and 5 with gridCount 4, and two
     * expanded history entries give 1 + 15 + 3 = 19.
     */
    override fun getItemCount(): Int {
        return items.sumOf {
            when (it.type) {
                ContractItem.ItemType.TITLE -> {
                    1
                }

                ContractItem.ItemType.OUTCOME -> {
                    groupRows(it)
                }

                ContractItem.ItemType.INGREDIENT -> {
                    groupRows(it)
                }

                ContractItem.ItemType.HISTORY -> {
                    1 + if (it.expanded) {
                        it.history.size
                    } else 0
                }
            }.exhaustive
        }
    }

    // Header row, one title row per group and each group padded to whole grid rows
    private fun groupRows(container: ContractItem): Int {
        // Padding rounds up: with gridCount 4, 3 goods take 4 cells, 5 take 8 and 8 stay 8, so
        // groups of 3 and 5 give 4 + 8 + 2 titles + 1 header = 15. A folded section has no groups
        // and counts 1.
        return container.groups
            .sumOf { group ->
                if (group.goods.size % gridCount == 0) {
                    group.goods.size
                } else {
                    (group.goods.size + gridCount) / gridCount * gridCount
                }
            } + container.groups.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Within a section only the cell index picks the type: the section header (-2) and the
        // group title (-1) have their own types, and any index from 0 up is a goods cell, padding
        // cells included.
        val (groupIdx, _, gridIdx) = resolvePosition(position, items, gridCount)
        return when (items[groupIdx].type) {
            ContractItem.ItemType.TITLE -> 0
            ContractItem.ItemType.INGREDIENT, ContractItem.ItemType.OUTCOME -> {
                when (gridIdx) {
                    COLUMN_IDX_GROUP_TITLE -> 2
                    COLUMN_IDX_BOTTOM_TITLE -> 3
                    else -> 1
                }
            }

            ContractItem.ItemType.HISTORY -> {
                when (gridIdx) {
                    COLUMN_IDX_GROUP_TITLE -> 2
                    else -> 4
                }
            }
        }.exhaustive
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Resolved the same way as in getItemViewType, so the holder type and the data agree on
        // section and cell.
        val (groupIdx, columnIdx, gridIdx) = resolvePosition(position, items, gridCount)
        val item = items[groupIdx]
        when (holder) {
            is OutcomeViewHolder -> holder.bind(item)

            is IngredientViewHolder -> {
                holder.bind(groupIdx, columnIdx, gridIdx, item)
            }

            is EditableIngredientViewHolder -> {
                holder.bind(position, groupIdx, columnIdx, gridIdx, item)
            }

            is TitleViewHolder -> {
                holder.bind(item)
            }

            is HistoryViewHolder -> {
                // For history rows, gridIdx is the entry's index inside history.
                holder.bind(item.userInfo!!, item.history[gridIdx])
            }
        }
    }

    companion object {

        /**
         * These negative markers fill the column and cell slots of resolvePosition's result, so
         * they never clash with real indexes, which start at 0.
         */
        const val COLUMN_IDX_GROUP_TITLE = -2

        const val COLUMN_IDX_HISTORY = -4

        const val COLUMN_IDX_BOTTOM_TITLE = -1

        const val COLUMN_IDX_TITLE = -3

        // Maps an adapter position to (item index, column index, index inside the column)
        fun resolvePosition(
            position: Int,
            dataList: List<ContractItem>,
            gridCount: Int
        ): Triple<Int, Int, Int> {
            // pos is always the first position of the next row. For example, with a title, then
            // ingredients in one group of 3 and gridCount 4: position 0 gives (0, -3, -3), 1 the
            // header (1, -2, -2), 2 the group title (1, 0, -1), and 3 to 6 the cells (1, 0, 0..3),
            // of which 6 is padding.
            var pos = 0
            dataList.forEachIndexed { groupIdx, item ->
                when (item.type) {
                    ContractItem.ItemType.TITLE -> {
                        if (position < pos + 1) {
                            return Triple(groupIdx, COLUMN_IDX_TITLE, COLUMN_IDX_TITLE)
                        }
                        pos += 1
                    }

                    ContractItem.ItemType.OUTCOME, ContractItem.ItemType.INGREDIENT -> {
                        if (position < pos + 1) {
                            return Triple(groupIdx, COLUMN_IDX_GROUP_TITLE, COLUMN_IDX_GROUP_TITLE)
                        }
                        pos += 1

                        item.groups.forEachIndexed { columnIdx, column ->
                            if (position < pos + 1) {
                                return Triple(groupIdx, columnIdx, COLUMN_IDX_BOTTOM_TITLE)
                            }
                            pos += 1

                            // Shadows the parameter: this is the group's padded cell count,
                            // rounded up to whole rows as in groupRows.
                            val gridCount = if (column.goods.size % gridCount == 0) {
                                column.goods.size
                            } else {
                                (column.goods.size + gridCount) / gridCount * gridCount
                            }
                            if (position < pos + gridCount) {
                                return Triple(groupIdx, columnIdx, position - pos)
                            }
                            pos += gridCount
                        }
                    }

                    ContractItem.ItemType.HISTORY -> {
                        if (position < pos + 1) {
                            return Triple(groupIdx, COLUMN_IDX_GROUP_TITLE, COLUMN_IDX_GROUP_TITLE)
                        }
                        pos += 1

                        // History entries carry COLUMN_IDX_HISTORY and their index inside history.
                        if (item.history.isNotEmpty() && position < pos + item.history.size) {
                            return Triple(groupIdx, COLUMN_IDX_HISTORY, position - pos)
                        }
                        pos += item.history.size

                    }
                }
            }

            // Reached only when position is at or past the total rows of all sections.
            throw IndexOutOfBoundsException("Oops $position is not in range")
        }
    }

}
