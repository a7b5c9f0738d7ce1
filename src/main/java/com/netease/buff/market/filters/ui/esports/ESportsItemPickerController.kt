package com.netease.buff.market.filters.ui.esports

import android.app.Activity
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.market.search.filter.ESportsFilterPageInfo
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.ESportsGroup
import com.netease.buff.market.search.model.ESportsItem
import com.netease.buff.market.search.model.FilterGroup
import com.netease.ps.sparrow.activity.ActivityLaunchable
import qe.AppSession

/**
 * The players, tournaments and teams picked on the e-sports filter page, as a list.
 *
 * On the filter page ([SelectionListener]) there is one row a group, listing its picked items; a
 * tap opens the picker for that group, and what it returns replaces the group's picks. In the
 * picker ([PickerCallback]) there is one row a picked item; a tap removes it. The picks are kept by
 * group in [ESportsFilterPageInfo.esportsItems] and sent as the ids under each group's filter key.
 */
class ESportsItemPickerController private constructor(
    private val activity: Activity?,
    private var pageInfo: ESportsFilterPageInfo,
    private val selectionListener: SelectionListener?,
    private val pickerCallback: PickerCallback?
) : RecyclerView.Adapter<ESportsItemPickerController.RowHolder>() {

    /** What the filter page hears: a new set of picks for the page. */
    interface SelectionListener {
        fun onItemSelected(data: ESportsItem, group: FilterGroup)

        fun onFilterSelected(pageInfo: ESportsFilterPageInfo)
    }

    /** What the picker hears: the page it edits, and each change of the picks. */
    interface PickerCallback {
        fun onPageLoaded(pageInfo: ESportsFilterPageInfo)

        fun onItemChosen(data: ESportsItem, group: ESportsGroup)
    }

    constructor(activity: Activity?, pageInfo: ESportsFilterPageInfo, listener: SelectionListener) :
        this(activity, pageInfo, listener, null)

    /** [reportLoaded] tells [callback] about the page it starts from. */
    constructor(activity: Activity?, pageInfo: ESportsFilterPageInfo, callback: PickerCallback, reportLoaded: Boolean) :
        this(activity, pageInfo, null, callback) {
        if (reportLoaded) {
            callback.onPageLoaded(pageInfo)
        }
    }

    /** The picks being edited, by group, in the order picked. */
    private val chosen: MutableMap<ESportsGroup, MutableList<ESportsItem>> = copyPicks(pageInfo)

    private fun copyPicks(info: ESportsFilterPageInfo) =
        ESportsGroup.values().associateWithTo(LinkedHashMap()) { (info.esportsItems[it] ?: emptyList()).toMutableList() }

    private val isPicker get() = pickerCallback != null

    private val pickedRows: List<Pair<ESportsGroup, ESportsItem>>
        get() = chosen.flatMap { (group, items) -> items.map { group to it } }

    /** Shows [newPageInfo] instead of the page shown so far. */
    fun updatePageInfo(newPageInfo: ESportsFilterPageInfo) {
        pageInfo = newPageInfo
        chosen.clear()
        chosen.putAll(copyPicks(newPageInfo))
        notifyDataSetChanged()
        pickerCallback?.onPageLoaded(newPageInfo)
    }

    fun chosenCount(): Int = chosen.values.sumOf { it.size }

    /**
     * An item can be picked unless it is picked already or its group holds as many picks as the
     * config allows (by group, else for the page).
     */
    fun canChoose(activity: Activity?, item: ESportsItem, group: ESportsGroup): Boolean {
        val picks = chosen[group] ?: return false
        if (picks.any { it.id == item.id }) return false
        val config = pageInfo.wrapper.config
        val limit = config.maxSectionNumByGroup[group.value] ?: config.maxSectionNum
        return picks.size < limit
    }

    fun choose(item: ESportsItem, group: ESportsGroup) {
        chosen.getOrPut(group) { mutableListOf() }.add(item)
        notifyDataSetChanged()
        pickerCallback?.onItemChosen(item, group)
    }

    fun clearChosen() {
        chosen.values.forEach { it.clear() }
        notifyDataSetChanged()
    }

    /** A new page with the picks made here, each group's ids under its filter key. */
    fun buildPageInfo(): ESportsFilterPageInfo = ESportsFilterPageInfo(pageInfo.id, pageInfo.wrapper).also { info ->
        chosen.forEach { (group, items) ->
            if (items.isNotEmpty()) {
                info.esportsItems[group] = items.toList()
                info.choicesByFilterKey[group.value] = items.mapTo(LinkedHashSet()) { Choice(it.name, it.id, group.value) }
            }
        }
    }

    override fun getItemCount(): Int = if (isPicker) pickedRows.size else ESportsGroup.values().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = TextView(parent.context).apply {
            val dp = resources.displayMetrics.density
            setPaddingRelative((16 * dp).toInt(), (12 * dp).toInt(), (16 * dp).toInt(), (12 * dp).toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val view = holder.view
        if (isPicker) {
            val (group, item) = pickedRows[position]
            view.text = item.name
            view.setOnClickListener {
                chosen[group]?.remove(item)
                notifyDataSetChanged()
                pickerCallback?.onItemChosen(item, group)
            }
        } else {
            val group = ESportsGroup.values()[position]
            val names = chosen[group].orEmpty().joinToString(", ") { it.name }
            val label = view.context.getString(labelOf(group))
            view.text = if (names.isEmpty()) label else "$label: $names"
            view.setOnClickListener { openPicker(group) }
        }
    }

    private fun openPicker(group: ESportsGroup) {
        val launchable = activity as? ActivityLaunchable ?: return
        ESportsItemPickerActivity.launch(launchable, AppSession.currentGame(), group.value, buildPageInfo(), { picked ->
            updatePageInfo(picked)
            selectionListener?.onFilterSelected(picked)
        })
    }

    private fun labelOf(group: ESportsGroup): Int = when (group) {
        ESportsGroup.PRO_PLAYER -> R.string.esports_pro_player
        ESportsGroup.TOURNAMENT -> R.string.esports_tournament
        ESportsGroup.TOURNAMENT_TEAM -> R.string.esports_tournament_team
    }

    class RowHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
