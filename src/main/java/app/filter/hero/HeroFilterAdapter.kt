/*
 * Shows the choices of one filter category as a grid of hero avatars and tracks which are
 * selected. Every group is padded with blank cells to a whole row of gridCount, and
 * mapPositionToGroup turns adapter positions back into a group and choice index. Selection is kept
 * in step across selectedChoices by group key, selectedPositions by adapter position, and
 * filterPageInfo, which goes to contract after each change. Holders report taps through
 * onChoiceToggled, and cells are rebound with a payload.
 */
package app.filter.hero

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import util.getString
import utils.toast
import app.market.filterconfig.FilterCategoryWrapper
import app.resources.primary.ResourceIdsF
import app.search.filter.FilterChoiceListener
import com.netease.buff.market.filters.ui.hero.HeroAvatarView
import com.netease.buff.market.search.filter.FilterPageInfo
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterGroup

class HeroFilterAdapter(
    private val gridCount: Int,
    private val contract: FilterChoiceListener,
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val filterCategoryWrapper: FilterCategoryWrapper,
    private val filterPageInfo: FilterPageInfo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val filterCategory: FilterCategory = filterCategoryWrapper.filterCategory
    /**
     * Adapter position of the first preselected choice in group order, or -1 when none matches.
     */
    var firstSelectedPosition: Int = -1
        private set
    private val selectedChoices: MutableMap<String, MutableList<Choice>> = mutableMapOf()
    /**
     * Adapter positions of selected cells; its size is what maxSectionNum is checked against,
     * across all groups.
     */
    private val selectedPositions = mutableSetOf<Int>()

    init {
        // Running start position of the current group; for example, gridCount 4 and groups of 5
        // and 3 choices give starts 0 and 8.
        var curPos = 0
        filterCategory.groups.forEach { f ->
            val choices = filterPageInfo.selections[f.key]
            f.choices.forEachIndexed { i, choice ->
                if (choices != null && choices.isNotEmpty() && choices.contains(choice)) {
                    if (firstSelectedPosition == -1) firstSelectedPosition = i + curPos
                    selectedPositions.add(i + curPos)
                }
            }
            val choicesSize = f.choices.size
            //每组补齐到整行
            curPos += (choicesSize + gridCount - 1) / gridCount * gridCount
        }

        filterPageInfo.selections.forEach { (k, v) ->
            if (v.isNotEmpty()) {
                getOrCreateChoices(selectedChoices, k).addAll(v)
            }
        }
    }

    companion object {
        /**
         * Returns the list for key and inserts an empty one on first lookup, so even read-only
         * checks leave an entry behind.
         */
        fun getOrCreateChoices(
            selectedChoices: MutableMap<String, MutableList<Choice>>,
            key: String
        ): MutableList<Choice> {
            if (selectedChoices[key] == null) {
                selectedChoices[key] = mutableListOf()
            }
            return selectedChoices[key]!!
        }
    }

    fun resetSelection() {
        // Empties each list but keeps its key. The stored positions are notified before the set is
        // cleared, since that set is the only record of which cells must redraw as unselected.
        selectedChoices.forEach {
            it.value.clear()
        }
        filterPageInfo.clear()
        contract.onChoicesSelected(filterPageInfo)
        selectedPositions.forEach { notifyItemChanged(it, "payload") }
        selectedPositions.clear()
    }

    /**
     * Each group spans its padded size. With gridCount 4 and groups of 5 and 3, position 9 gives
     * (1, 1) and position 6 gives (0, 6), a padding cell. The return inside forEachIndexed leaves
     * the whole method, and a position at or past getItemCount throws.
     */
    fun mapPositionToGroup(position: Int): Pair<Int, Int> {
        var startIndex = 0
        filterCategory.groups.forEachIndexed { groupIndex, group ->
            val choicesSize = group.choices.size
            //每组补齐到整行
            val endIndex = startIndex + (choicesSize + gridCount - 1) / gridCount * gridCount
            if (position < endIndex) {
                val itemIndex = position - startIndex
                return Pair(groupIndex, itemIndex)
            }
            startIndex = endIndex
        }
        throw IndexOutOfBoundsException("Oops $position is not in range")
    }

    /**
     * Called by the holder after it has already flipped its own view; originPos is the adapter
     * position and pos the index within group groupIndex.
     */
    fun onChoiceToggled(originPos: Int, groupIndex: Int, pos: Int, isChecked: Boolean) {
        val group = filterCategory.groups[groupIndex]
        val choice = group.choices[pos]
        if (isChecked) {
            // A choice already held ends here, with no listener call and no rebind.
            if (getOrCreateChoices(selectedChoices, group.key).contains(choice)) {
                //拦截
                return
            }
            // When the limit is reached nothing is stored, and the rebind at the end sets the view
            // back to unselected.
            if ((selectedPositions.size + 1) > filterCategoryWrapper.config.maxSectionNum) {
                //toast
                val message =
                    recyclerView.getString(
                        ResourceIdsF.maxSelectionReached,
                        filterCategoryWrapper.config.maxSectionNum
                    )
                recyclerView.toast(message)
            } else {
                selectChoice(choice, group)
                selectedPositions.add(originPos)
            }
        } else {
            val selectedChoiceList = getOrCreateChoices(selectedChoices, group.key)
            if (selectedChoiceList.contains(choice)) {
                deselectChoice(choice, group)
                selectedPositions.remove(originPos)
            }
        }
        contract.onChoicesSelected(filterPageInfo)
        notifyItemChanged(originPos, "payload")
    }

    fun deselectChoice(choice: Choice, filterGroup: FilterGroup) {
        selectedChoices[filterGroup.key]?.remove(choice)
        filterPageInfo.removeChoice(choice, filterGroup)
    }

    fun selectChoice(choice: Choice, filterGroup: FilterGroup) {
        getOrCreateChoices(selectedChoices, filterGroup.key).add(choice)
        filterPageInfo.addChoice(choice, filterGroup)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val avatarView = HeroAvatarView(context)
        return HeroViewHolder(avatarView, this)
    }

    override fun getItemCount(): Int {
        // Sums each group's size rounded up to whole rows: groups of 5 and 3 with gridCount 4 give
        // 8 + 4 = 12.
        val positionCount = filterCategory.groups.map {
            val choicesSize = it.choices.size
            val perRowSpanSize =
                (choicesSize + gridCount - 1) / gridCount * gridCount
            perRowSpanSize
        }.sum()
        return positionCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (groupIndex, itemIndex) = mapPositionToGroup(position)

        val group = filterCategory.groups[groupIndex]

        if (holder is HeroViewHolder) {
            val choice = if (itemIndex < group.choices.size) {
                group.choices[itemIndex]
            } else {
                null
            }
            val isChecked = choice != null && getOrCreateChoices(selectedChoices, group.key).contains(choice)
            holder.bind(
                position,
                groupIndex,
                choicePos = itemIndex,
                choice = choice,
                isSel = isChecked
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, RecyclerView's default falls through to the full bind. Any payload
        // gives a selection-only rebind that skips reloading the avatar image.
        if (payloads.isEmpty()) {
            return super.onBindViewHolder(holder, position, payloads)
        }

        val (groupIndex, itemIndex) = mapPositionToGroup(position)

        val group = filterCategory.groups[groupIndex]

        if (holder is HeroViewHolder) {
            val choice = if (itemIndex < group.choices.size) {
                group.choices[itemIndex]
            } else {
                null
            }
            val isChecked = choice != null && getOrCreateChoices(selectedChoices, group.key).contains(choice)
            holder.bindSelection(
                position,
                groupIndex,
                choicePos = itemIndex,
                choice = choice,
                isSel = isChecked
            )
        }
    }
}
