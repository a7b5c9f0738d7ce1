/*
 * Lays out every group of a filter category as a grid of text cells, padding each group to whole
 * rows of gridCount, and keeps the user's picks in step with the shared FilterPageInfo. A maximum
 * above one turns on multi-select mode, which tracks sets of picks per group id; otherwise one
 * pick is tracked per group tag. Holder taps arrive through holderState and go to onItemClick or
 * updateSelection. These edit the local state and the page info, call contract.onChoicesSelected,
 * then redraw the old and new selected cells.
 */
package com.netease.buff.market.filters.ui.text

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.search.filter.FilterPageInfo
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import app.market.filterconfig.FilterCategoryWrapper
import app.search.filter.FilterChoiceListener
import resources.StringIds
import util.ViewUtils

class TextChoicesAdapter(
    private val gridCount: Int,
    private val contract: FilterChoiceListener,
    private val filterCategoryWrapper: FilterCategoryWrapper,
    private val context: Context,
    private val recyclerView: RecyclerView,
    val filterPageInfo: FilterPageInfo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reads multiSection at tap time, so taps follow the mode set in init; every holder from
     * onCreateViewHolder shares this one listener.
     */
    val holderState: TextChoicesView.ChoiceListener by lazy {
        object : TextChoicesView.ChoiceListener {
            override fun onChoiceToggled(isSelected: Boolean, groupIndex: Int, pos: Int, position: Int) {
                if (multiSection) {
                    onItemClick(isSelected, groupIndex, pos)
                } else {
                    updateSelection(isSelected, groupIndex, pos)
                }
            }
        }
    }

    private val selectedChoicesByGroup = LinkedHashMap<String, MutableSet<Choice>>() //已选中的choice展示数据，key 为 group.id

    private val defaultChoicesByGroup = LinkedHashMap<String, MutableSet<Choice>>()  // 记录 group 下的默认 choice
    private val choicesByTag = LinkedHashMap<String, MutableSet<Choice>>()           // 记录 tag 下已配置的 choice


    /**
     * Single-select state keyed by group.tag, so groups sharing a tag share one pick; null means
     * no pick.
     */
    private val selectedChoiceByGroup = LinkedHashMap<String, Choice?>()

    /**
     * Adapter positions of the selected cells as of the last refreshSelectedPositions, used to
     * redraw the old picks before recomputing.
     */
    private val selectedPositions = LinkedHashSet<Int>()

    private var multiSection = false
    /**
     * Adapter position to scroll to once in init, or -1 when no group has a configured pick.
     */
    private val scrollPosition: Int

    private fun clearAllSelections() {
        selectedChoicesByGroup.forEach {
            it.value.clear()
        }
        filterPageInfo.clear()
    }

    /**
     * Single-select tap handler. In a single-selection group a tap selects the choice or, on
     * deselect, falls back to the group's first choice. Other groups do not consult isSelected and
     * always move the pick to the tapped choice.
     */
    private fun updateSelection(isSelected: Boolean, groupIndex: Int, pos: Int) {
        val group = filterCategoryWrapper.filterCategory.groups[groupIndex]
        val choice = group.choices[pos]
        val tag = group.tag
        val choiceTag = choice.tag ?: tag
        if (group.isSingleSelection) {
            if (isSelected) {
                selectedChoiceByGroup[tag] = choice
                // The choice's own tag, when set, decides which page-info entry is replaced, so
                // one group can write under several tags.
                filterPageInfo.choicesByTag.putAll(mapOf(choiceTag to mutableSetOf(choice)))
                contract.onChoicesSelected(filterPageInfo)
            } else {
                selectedChoiceByGroup[tag] = group.choices[0]
                filterPageInfo.choicesByTag.putAll(mapOf(choiceTag to mutableSetOf(group.choices[0])))
                contract.onChoicesSelected(filterPageInfo)
            }
        } else {
            val prevChoice = selectedChoiceByGroup[tag]
            selectedChoiceByGroup[tag] = choice
            // Clears the entry of the previous pick, whose tag may differ from the new one, so the
            // old pick does not linger under another tag.
            if (prevChoice != null) filterPageInfo.choicesByTag[prevChoice.tag ?: tag] = mutableSetOf()
            filterPageInfo.choicesByTag[choiceTag] = mutableSetOf(choice)
            contract.onChoicesSelected(filterPageInfo)
        }
        // cached is the same set, not a copy: old positions are notified before
        // refreshSelectedPositions refills it, then the new ones, so both deselected and selected
        // cells redraw.
        val cached = selectedPositions
        cached.forEach {
            notifyItemChanged(it)
        }
        refreshSelectedPositions()
        selectedPositions.forEach {
            notifyItemChanged(it)
        }
    }

    companion object {
        /**
         * Returns the live set stored in the map, inserting an empty LinkedHashSet first; even
         * read-only callers therefore leave a key behind.
         */
        fun getOrCreateChoices(map: MutableMap<String, MutableSet<Choice>>, key: String): MutableSet<Choice> {
            if (map[key] == null) {
                map[key] = LinkedHashSet()
            }
            return map[key]!!
        }
    }

    private fun removeChoice(choice: Choice, group: FilterGroup) {
        selectedChoicesByGroup[group.id]?.remove(choice)
        filterPageInfo.removeChoice(choice, group)
    }

    private fun addChoice(choice: Choice, group: FilterGroup) {
        getOrCreateChoices(selectedChoicesByGroup, group.id).add(choice)
        filterPageInfo.addChoice(choice, group)
    }

    private fun refreshSelectedPositions() {
        selectedPositions.clear()
        var pos = 0
        filterCategoryWrapper.filterCategory.groups.forEach { group ->
            group.choices.forEachIndexed { i, choice ->
                if (multiSection) {
                    if (selectedChoicesByGroup[group.id]?.contains(choice) == true) selectedPositions.add(pos + i)
                } else {
                    val selectedChoice = selectedChoiceByGroup[group.tag]
                    if (selectedChoice != null && selectedChoice == choice) selectedPositions.add(pos + i)
                }
            }
            // Positions follow getItemCount's layout, each group taking its choice count rounded
            // up to whole rows. With gridCount 3, a group of 4 choices fills positions 0 to 5, so
            // the next group's choice 1 sits at 7.
            pos += (group.choices.size + gridCount - 1) / gridCount * gridCount
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ChoiceItemBinding.inflate(ViewUtils.layoutInflater(parent), parent, false)
        return TextChoiceViewHolder(binding, holderState)
    }

    fun canAddChoice(choice: Choice, group: FilterGroup): Boolean {
        // Counts the picks there would be if this choice replaced every pick of another key in its
        // group. With 2 other-key picks in this group and 1 elsewhere, 3 + 1 - 2 = 2, checked
        // against the global maxSectionNum.
        val newChoiceSize = selectedChoicesByGroup.values.map { it.size }.sum() + 1 - getOrCreateChoices(selectedChoicesByGroup, group.id).filterNot { it.key == choice.key }.size
        return newChoiceSize <= filterCategoryWrapper.filterCategoryConfig.maxSectionNum
    }

    fun canAddChoiceInGroup(choice: Choice, group: FilterGroup, maxSectionNum: Int): Boolean {
        // Group size minus its other-key picks leaves the same-key picks; plus one gives the count
        // after adding. A group holding a and b of key k1 and c of key k2 gives 3 + 1 - 1 = 3 for
        // another k1 choice.
        val newChoiceSize = getOrCreateChoices(selectedChoicesByGroup, group.id).size + 1 - getOrCreateChoices(selectedChoicesByGroup, group.id).filterNot { it.key == choice.key }.size
        return newChoiceSize <= maxSectionNum
    }

    /**
     * Multi-select tap handler. An ALL choice in a DEFAULT_ALL group wipes every pick and becomes
     * the only one; a deselect removes the pick and refills defaults; a select is checked against
     * the group and global limits.
     */
    fun onItemClick(isSelected: Boolean, groupIndex: Int, pos: Int) {

        val group = filterCategoryWrapper.filterCategory.groups[groupIndex]
        val choice = group.choices[pos]

        when {
            group.groupType == FilterGroup.Type.DEFAULT_ALL && choice.choiceType == Choice.Type.ALL -> {
                clearAllSelections()
                addChoice(choice, group)
            }

            !isSelected -> {
                // Presence is checked in the page info, not the local set; the lookup also creates
                // an empty entry for the group there.
                val rmFlag = getOrCreateChoices(filterPageInfo.choicesByGroupId, group.id).contains(choice)
                if (rmFlag) {
                    removeChoice(choice, group)
                }
                // 如果当前 group 下无选项，则添加默认值
                if (getOrCreateChoices(selectedChoicesByGroup, group.id).isEmpty()) {
                    defaultChoicesByGroup[group.id]?.let { addChoices(it, group) }
                }
                //如果所有的group都无选中项，为 default group 赋默认值
                if (selectedChoicesByGroup.values.all { it.isEmpty() }) {
                    filterCategoryWrapper.filterCategory.groups.find { it.id == "default" }
                        ?.let { group ->
                            defaultChoicesByGroup["default"]?.let { addChoices(it, group) }
                        }
                }
            }

            else -> {
                if (getOrCreateChoices(selectedChoicesByGroup, group.id).contains(choice)) {
                    // Re-selecting a current pick returns early, skipping the page-info callback
                    // and the redraw below.
                    return
                }
                val filterGroupChoices = getOrCreateChoices(selectedChoicesByGroup, group.id)
                // 获取 group 的选项数个数限制
                val maxSelectNum =
                    filterCategoryWrapper.filterCategoryConfig.maxSectionNumByGroup[group.id]
                        ?: filterCategoryWrapper.filterCategoryConfig.maxSectionNum
                // maxSelectNum falls back to the global maximum when the group has no limit of its
                // own.
                when {
                    // With a limit of one the tap replaces the group's pick: allowed when the
                    // global count permits it or the group already has a pick to swap out.
                    maxSelectNum == 1 -> {
                        if (canAddChoice(choice, group) || filterGroupChoices.size > 0) {
                            clearDefaultChoice("default")
                            removeOtherChoices(choice, group)
                            // filterGroupChoices is the live set; removeChoices hands it to the
                            // page info before emptying it.
                            removeChoices(filterGroupChoices, group)
                            addChoice(choice, group)
                        } else {
                            ViewUtils.showTip(
                                recyclerView,
                                ViewUtils.getString(
                                    recyclerView,
                                    StringIds.maxSelectionTip,
                                    filterCategoryWrapper.filterCategoryConfig.maxSectionNum
                                )
                            )
                        }
                    }

                    canAddChoice(choice, group) -> {
                        if (canAddChoiceInGroup(choice, group, maxSelectNum)){
                            clearDefaultChoice("default")
                            // A group keeps picks of one key at a time: choices with another key
                            // are dropped, and an ALL choice also drops the same-key ones.
                            removeOtherChoices(choice, group)
                            if (choice.choiceType==Choice.Type.ALL){
                                removeChoices(filterGroupChoices, group)
                            }
                            addChoice(choice, group) }
                        else {
                            ViewUtils.showTip(
                                recyclerView,
                                ViewUtils.getString(
                                    recyclerView,
                                    StringIds.groupMaxSelectionTip,
                                    maxSelectNum
                                )
                            )
                        }

                    }

                    else -> {
                        ViewUtils.showTip(
                            recyclerView,
                            ViewUtils.getString(
                                recyclerView,
                                StringIds.maxSelectionTip,
                                filterCategoryWrapper.filterCategoryConfig.maxSectionNum
                            )
                        )
                    }
                }
            }
        }
        // Reached on refused picks too, so the callback and the redraw run even when nothing
        // changed.
        contract.onChoicesSelected(filterPageInfo)
        val cached = selectedPositions
        cached.forEach {
            notifyItemChanged(it)
        }
        refreshSelectedPositions()
        selectedPositions.forEach {
            notifyItemChanged(it)
        }
    }

    fun removeChoices(choices: Set<Choice>, group: FilterGroup) {
        // The page info is updated first because callers may pass the live local set, which the
        // removeAll below would empty.
        filterPageInfo.removeChoices(choices, group)
        selectedChoicesByGroup[group.id]?.removeAll(choices)
    }

    fun addChoices(choices: Set<Choice>, group: FilterGroup) {
        choices.forEach {
            getOrCreateChoices(selectedChoicesByGroup, group.id).add(it)
        }
        filterPageInfo.addChoices(choices, group)
    }

    fun removeOtherChoices(updateChoice: Choice, group: FilterGroup) {
        // Collects into a copy so removeChoices does not change the set while it is being
        // iterated.
        val choices = LinkedHashSet<Choice>()
        selectedChoicesByGroup[group.id]?.forEach { choice ->
            if (choice.key != updateChoice.key) {
                choices.add(choice)
            }
        }
        removeChoices(choices, group)
    }

    /**
     * Takes the picks of [pageInfo] (the page this adapter shows, changed from outside) as the
     * selection and redraws the choices.
     */
    fun refresh(pageInfo: FilterPageInfo) {
        if (multiSection) {
            // Multi mode rebuilds the local sets wholesale from pageInfo's group-id map.
            selectedChoicesByGroup.clear()
            pageInfo.choicesByGroupId.forEach { (groupId, choices) ->
                getOrCreateChoices(selectedChoicesByGroup, groupId).addAll(choices)
            }
        } else {
            // Single mode clears every tag, then takes each group's first choice found under its
            // effective tag with equal id and value; a later group sharing a tag overwrites only
            // when it has a match.
            filterCategoryWrapper.filterCategory.groups.forEach { selectedChoiceByGroup[it.tag] = null }
            for (group in filterCategoryWrapper.filterCategory.groups) {
                group.choices.firstOrNull {
                    pageInfo.choicesByTag[it.tag ?: group.tag]?.any { c -> c.id == it.id && c.value == it.value } ?: false
                }?.let { selectedChoiceByGroup[group.tag] = it }
            }
        }
        refreshSelectedPositions()
        notifyDataSetChanged()
    }

    fun clearDefaultChoice(defaultGroupId: String) {
        // Only the first ALL choice of that group is removed; nothing happens when the group or
        // such a choice is absent.
        filterCategoryWrapper.filterCategory.groups.find { it.id == defaultGroupId }?.let { group ->
            val choice = group.choices.firstOrNull { it.choiceType == Choice.Type.ALL }
            if (choice != null) {
                removeChoice(choice, group)
            }
        }
    }

    /**
     * Each group is padded to whole rows: gridCount 4 and groups of 5 and 2 choices give 8 + 4 =
     * 12 items.
     */
    override fun getItemCount() = filterCategoryWrapper.filterCategory.groups.map { (it.choices.size + gridCount - 1) / gridCount * gridCount }.sum()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (groupIndex, posGroup) = TextChoicesView.mapPositionToGroup(position, filterCategoryWrapper.filterCategory, gridCount)
        val group = filterCategoryWrapper.filterCategory.groups[groupIndex]
        if (holder is TextChoiceViewHolder) {
            // Cells past a group's last choice are fillers and get a null choice, which the holder
            // renders blank.
            val choice = if (posGroup < group.choices.size) group.choices[posGroup] else null
            val selected = if (multiSection) {
                choice != null && selectedChoicesByGroup[group.id]?.contains(choice) == true
            } else {
                val item = selectedChoiceByGroup[group.tag]
                // Single mode matches by id and by effective tag, the choice's tag or else the
                // group's, rather than by full equality.
                if (choice != null && item?.id == choice.id) (item?.tag ?: group.tag) == (choice.tag ?: group.tag) else false
            }

            holder.bind(
                position, groupIndex, posGroup, choice, selected
            )
        }
    }

    init {
        val maxSectionNum = filterCategoryWrapper.filterCategoryConfig.maxSectionNum
        multiSection = maxSectionNum > 1
        // No item animator, so the notifyItemChanged calls after each tap redraw cells without
        // change animations.
        recyclerView.itemAnimator = null
        if (multiSection) {
            // 首先找出有配置默认 choice 的 group
            // 如果 choice 配置的 tag 不为空，则 choice 对应的 key 为 tag
            // 保存 choice key 到 defaultChoicesByGroup 和 choicesByTag 中，便于后续获取默认 choice 进行操作
            var handleScrollPosition = false
            // Starts at -1 and adds each group's padded size until the first configured group;
            // with gridCount 3, an unconfigured first group of 4 choices and a configured second
            // group give 5. A configured first group leaves -1.
            var scrollPosition = -1
            for (group in filterCategoryWrapper.filterCategory.groups) {
                val configuredChoices = filterPageInfo.choicesByGroupId[group.id]
                group.choices.firstOrNull { it.id == group.defaultChoiceId }
                    ?.let { choice ->
                        getOrCreateChoices(defaultChoicesByGroup, group.id).add(choice)
                        getOrCreateChoices(choicesByTag, choice.tag ?: group.tag).add(choice)
                    }

                // recyclerView 滚动位置
                // 累加到第一个含有已配置 choice 的 group 为止
                if (!handleScrollPosition) {
                    // A group counts as configured when one of its own choices is in the page
                    // info's set for its id; the lookup creates that entry when missing.
                    if (!configuredChoices.isNullOrEmpty() && group.choices.any { getOrCreateChoices(filterPageInfo.choicesByGroupId, group.id).contains(it) }) {
                        handleScrollPosition = true
                    } else {
                        scrollPosition += (group.choices.size + gridCount - 1) / gridCount * gridCount
                    }
                }
            }
            this.scrollPosition = if (handleScrollPosition) scrollPosition else -1

            // 有配置的 choice 则只显示配置的 choice
            // 没有配置的 choice 则显示默认的 choice
            if (filterPageInfo.choicesByGroupId.values.any { it.isNotEmpty() }) {
                // Configured picks are copied to the local sets only; the page info already holds
                // them.
                filterPageInfo.choicesByGroupId.forEach { (groupId, choices) ->
                    if (choices.isNotEmpty())
                        getOrCreateChoices(selectedChoicesByGroup, groupId).addAll(choices)
                }
            } else {
                // 记录当前选中的 choice，便于后续点击时进行操作
                // 选择默认值
                defaultChoicesByGroup.forEach { (groupId, choices) ->
                    if (choices.isNotEmpty()) {
                        getOrCreateChoices(selectedChoicesByGroup, groupId).addAll(choices)
                        // Without configured picks, defaults go into both the local sets and the
                        // page info, so the page info matches what is shown.
                        getOrCreateChoices(filterPageInfo.choicesByGroupId, groupId).addAll(choices)
                    }
                }
                //当前tag值
                choicesByTag.forEach { (tag, choices) ->
                    if (choices.isNotEmpty()) {
                        getOrCreateChoices(filterPageInfo.choicesByTag, tag).addAll(choices)
                    }
                }
            }

        } else {
            // 找出每个 group 下默认的 choice，key 为 group.tag
            // choice 配置的 tag 不为空时，需与 group.tag 一致
            val defaultChoicesByTag = filterCategoryWrapper.filterCategory.groups
                .filter { (it.choices.any { c -> (c.tag == null || c.tag == it.tag) && c.id == it.defaultChoiceId }) }.map { group ->
                    val choice =
                        group.choices.first { it.id == group.defaultChoiceId && (it.tag == null || it.tag == group.tag) }
                    // A group's default counts only when its tag is absent or equals the group's
                    // tag; toMap later keeps the last pair for a repeated group tag.
                    group.tag to choice
                }

            val defaultChoicesByTagMap = mutableMapOf<String,Choice?>()
            val selectedChoiceByTagMap = mutableMapOf<String,Choice?>()
            var handleScrollPosition = false
            var scrollPosition = -1
            for (group in filterCategoryWrapper.filterCategory.groups) {
                val tag = group.tag
                val selectedChoicesTag = filterPageInfo.choicesByTag
                // 配置了选项的 choice 优先生效
                val choicesByTag =
                    group.choices.firstOrNull {
                        // A pick from the page info is matched by id alone under the choice's
                        // effective tag; the first match in the group wins.
                        selectedChoicesTag[it.tag ?: group.tag]?.any { c -> (c.id == it.id) }
                            ?: false
                    }

                // Groups without a qualifying default fall back to their first choice, so each
                // group needs at least one choice.
                val defaultChoice = defaultChoicesByTag.toMap()[tag] ?: group.choices[0]
                defaultChoicesByTagMap[tag]=defaultChoice
                choicesByTag?.let {
                    selectedChoiceByTagMap[tag] = choicesByTag
                    handleScrollPosition = true
                } ?: kotlin.run {
                    if (!handleScrollPosition) {
                        val groupItemCount = when (group.groupType) {
                            FilterGroup.Type.TEXT_GROUP, FilterGroup.Type.RANGE_MIN, FilterGroup.Type.RANGE_MAX, FilterGroup.Type.DEFAULT_ALL ->
                                (group.choices.size + gridCount - 1) / gridCount * gridCount
                            FilterGroup.Type.PAINT_SEED_RANGE -> group.choices.size
                            FilterGroup.Type.PAINT_SEED_SEARCH_BOX -> group.choices.size
                        }
                        scrollPosition += groupItemCount
                    }
                }

            }
            // Defaults go in first and configured picks second, so a configured pick replaces the
            // default of its tag.
            selectedChoiceByGroup.putAll(defaultChoicesByTagMap)
            selectedChoiceByGroup.putAll(selectedChoiceByTagMap)
            this.scrollPosition = if (handleScrollPosition) scrollPosition else -1
        }
        refreshSelectedPositions()
        // Posted so the scroll runs later on the UI thread rather than during construction;
        // positions of 0 or less are not scrolled to.
        if (this.scrollPosition > 0) {
            recyclerView.post {
                (recyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(this.scrollPosition, 0)
            }
        }
    }
}
