/*
 * Binds the rows of a contract detail list from ContractItem values: the title row, section
 * headers, one title row per column, goods cells and history rows. The holders that take a
 * ContractDetailAdapter call back into it for its clickListener, isEditable, folding and
 * removeGridItem, so what a tap does is settled by the adapter and its listener rather than by the
 * holder. Column rows and cells find their data by using columnIdx as an index into item.groups
 * and gridIdx as an index into that group's goods.
 */
package com.netease.buff.tradeUpContract.ui.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.databinding.HistoryItemBinding
import com.netease.buff.databinding.ItemContractDetailGroupTitleBinding
import com.netease.buff.databinding.ItemContractDetailTitleBinding
import com.netease.buff.databinding.OutcomeItemBinding
import com.netease.buff.tradeUpContract.model.GoodsGroup
import com.netease.buff.tradeUpContract.model.TradeUpContractHistory
import com.netease.buff.tradeUpContract.model.TradeUpContractUserInfo
import com.netease.buff.widget.view.EditableAssetView
import extensions.loadImage
import ff.ContractItem
import price.PriceFormatter
import ui.dialog.HighlightTextFormatter

/** The title row of a contract: its title, author, time and comment count. */
class TitleViewHolder(private val binding: ItemContractDetailTitleBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ContractItem) {
        binding.title.text = item.title.orEmpty()
        val author = item.userInfo?.user?.nickname
        binding.author.text = author.orEmpty()
        // A blank nickname hides the author view as well as clearing its text, so no empty gap is
        // left.
        binding.author.visibility = if (author.isNullOrBlank()) View.GONE else View.VISIBLE
        // createdTime is multiplied by 1000 before it reaches formatTime; when it is null, time
        // stays null and the meta line is cleared and hidden below.
        val time = item.createdTime?.let { HighlightTextFormatter.formatTime(it * 1000, omitYearIfSame = true) }
        binding.meta.text = if (time == null) "" else {
            // A missing comment count is shown as 0 rather than hiding the line.
            binding.root.context.getString(R.string.contract_detail_meta, time, HighlightTextFormatter.formatCount(item.commentCount ?: 0L))
        }
        binding.meta.visibility = if (time == null) View.GONE else View.VISIBLE
        val context = binding.root.context
        val unknown = context.getString(R.string.contract_detail_value_unknown)
        // Each missing figure falls back to the unknown text. returnRate is shown as a rounded
        // whole percent, e.g. 0.456 gives Math.round(45.6) = 46, shown as "46%".
        binding.economics.text = context.getString(
            R.string.contract_detail_economics,
            item.averageCost?.let { PriceFormatter.formatPrice(it) } ?: unknown,
            item.averageIncome?.let { PriceFormatter.formatPrice(it) } ?: unknown,
            item.returnRate?.let { "${Math.round(it * 100)}%" } ?: unknown,
            item.coverageText ?: unknown
        )
        // Visibility depends on averageCost alone, so the row is hidden when the cost is null even
        // if the other figures are present.
        binding.economics.visibility = if (item.averageCost == null) View.GONE else View.VISIBLE
    }
}

/**
 * The header row of a section (ingredients, outcomes, history), with the switch that folds the
 * section.
 */
class OutcomeViewHolder(
    private val binding: OutcomeItemBinding,
    private val adapter: ContractDetailAdapter
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ContractItem) {
        // Each section type maps to its own title string, TITLE included.
        binding.sectionTitle.setText(
            when (item.type) {
                ContractItem.ItemType.INGREDIENT -> R.string.contract_detail_ingredients
                ContractItem.ItemType.OUTCOME -> R.string.contract_detail_outcomes
                ContractItem.ItemType.HISTORY -> R.string.contract_detail_history
                ContractItem.ItemType.TITLE -> R.string.contract_detail_title
            }
        )
        // The label names the action a tap would take: collapse while expanded, expand while
        // folded.
        binding.expand.setText(if (item.expanded) R.string.contract_detail_collapse else R.string.contract_detail_expand)
        // The listener is read on each click, not at bind time. An OUTCOME header with a listener
        // only asks the listener to fold, passing the wanted new state (!expanded), and leaves the
        // adapter untouched. Every other header, or any header when no listener is set, toggles
        // itself directly through the adapter.
        binding.expand.setOnClickListener {
            val listener = adapter.clickListener
            if (item.type == ContractItem.ItemType.OUTCOME && listener != null) {
                listener.onOutcomeCollapseClick(!item.expanded)
            } else if (item.expanded) adapter.collapseItem(item) else adapter.expandItem(item)
        }
    }
}

/** The title row of one column of a section: the goods name and how many entries it holds. */
class IngredientViewHolder(
    private val binding: ItemContractDetailGroupTitleBinding,
    private val adapter: ContractDetailAdapter
) : RecyclerView.ViewHolder(binding.root) {

    @Suppress("UNUSED_PARAMETER")
    fun bind(groupIdx: Int, columnIdx: Int, gridIdx: Int, item: ContractItem) {
        // columnIdx must be a valid index into item.groups, since plain indexing throws when it is
        // out of range.
        val group = item.groups[columnIdx]
        val context = binding.root.context
        binding.name.text = when (group.name) {
            GoodsGroup.PLACE_HOLDER_NAME -> context.getString(R.string.contract_detail_empty_slot)
            else -> group.name
        }
        // A placeholder column counts the slots still free; any other column counts its goods,
        // e.g. a column holding 3 goods shows 3.
        val count = if (group.name == GoodsGroup.PLACE_HOLDER_NAME) item.remainingSlots else group.goods.size
        binding.count.text = context.getString(R.string.contract_detail_group_count, count)
    }
}

/**
 * One cell of a column: the goods with its price and wear value. Cells past the column's goods
 * (padding to whole grid rows) stay blank; in an editable list a goods can be removed.
 */
class EditableIngredientViewHolder(
    private val view: EditableAssetView,
    private val adapter: ContractDetailAdapter
) : RecyclerView.ViewHolder(view) {

    @Suppress("UNUSED_PARAMETER")
    fun bind(position: Int, groupIdx: Int, columnIdx: Int, gridIdx: Int, item: ContractItem) {
        // getOrNull turns a gridIdx past the column's goods into a blank cell. INVISIBLE keeps the
        // cell's space, so the grid rows stay aligned.
        val goods = item.groups[columnIdx].goods.getOrNull(gridIdx)
        if (goods == null) {
            view.visibility = View.INVISIBLE
            return
        }
        // Holders are recycled, so a cell that was blanked before has to be made visible again
        // here.
        view.visibility = View.VISIBLE
        // The remove control shows only in an editable adapter, only in the ingredient section,
        // and never on an empty slot.
        view.isEditable = adapter.isEditable() && item.type == ContractItem.ItemType.INGREDIENT && !goods.isPlaceholder
        // An editing screen hears of taps on the cells: empty slots open its picker. An ingredient
        // is told by its slot in the contract (an empty slot by the next free one).
        val slot = if (goods.isPlaceholder) item.selectedGoods.size else item.ingredients.indexOf(goods)
        // With a listener, the edit tap is reported with the flag true. With no listener, the safe
        // call gives null and the elvis falls through to removing the cell from the adapter.
        view.editView.setOnClickListener { sender ->
            adapter.clickListener?.onIngredientsClick(sender, goods, true, slot) ?: adapter.removeGridItem(groupIdx, columnIdx, gridIdx)
        }
        // Icon taps are wired only when a listener exists. Ingredients report with the flag false
        // and their slot; outcome cells go to onOutcomesClick instead.
        adapter.clickListener?.let { listener ->
            view.assetView?.setOnClickListener { sender ->
                if (item.type == ContractItem.ItemType.INGREDIENT) {
                    listener.onIngredientsClick(sender, goods, false, slot)
                } else {
                    listener.onOutcomesClick(sender, goods)
                }
            }
        }
        view.assetView?.let {
            // Checks run in order: an empty slot shows the empty-slot text, an unknown outcome
            // shows the pick prompt, and anything else shows its name.
            it.nameText = when {
                goods.isPlaceholder -> view.context.getString(R.string.contract_detail_empty_slot)
                goods.isUnknown -> view.context.getString(R.string.contract_detail_pick_outcome)
                else -> goods.name
            }
            // The price string is parsed before formatting; a null or unparsable price leaves the
            // text empty.
            it.priceText = goods.price?.toDoubleOrNull()?.let { price -> PriceFormatter.formatPrice(price) }.orEmpty()
            it.moreText = goods.floatValue.orEmpty()
            it.iconView.loadImage(goods.iconUrl)
        }
    }
}

/** One earlier contract of the author. */
class HistoryViewHolder(private val binding: HistoryItemBinding) : RecyclerView.ViewHolder(binding.root) {

    @Suppress("UNUSED_PARAMETER")
    fun bind(userInfo: TradeUpContractUserInfo, history: TradeUpContractHistory) {
        // Only the history title is bound; a null title is shown as empty text.
        binding.historyTitle.text = history.title.orEmpty()
    }
}
