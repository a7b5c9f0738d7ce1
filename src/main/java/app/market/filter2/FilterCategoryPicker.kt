package app.market.filter2

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import app.listing.router.PickerNavigator
import app.ui2.PopupHelper
import app.util.setOnClickAction
import com.netease.buff.R
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.PaintSeedFilterGroup
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.Choice
import extensions.hide
import extensions.show
import extensions.toLaunchable

/**
 * The paint seed drop-down of the market filter bar: one row per tier of the paint seed groups
 * (the groups that are not the search box), an "all" row first when [addAllChoice], and a custom
 * row that opens the full filter picker on the paint seed page. A tier is the value of its
 * group's key; the keys exclude each other, so picking a tier clears the other groups' keys.
 */
class FilterCategoryPicker (
    private val anchor: TextView,
    private val triggeringView: View,
    private val filterHelper: FilterHelper,
    paintSeedFilterGroups: List<PaintSeedFilterGroup>,
    private val addAllChoice: Boolean
) {
    private val context by lazy { anchor.context }
    private var selectedItem: PickerItem? = null

    private val groups = paintSeedFilterGroups.filter { !it.search }

    private val groupKeys = groups.map { it.key }

    private val tierItems: List<PickerItem> = groups.flatMap { group ->
        group.items.orEmpty().map { PickerItem(ItemType.TIER, it.name, it.toChoice(group.key)) }
    }

    private val itemBinder: (View, PickerItem, PopupWindow) -> Unit = { view, item, window ->
        (view as TextView).text = item.label
        view.setOnClickAction(action = CustomFilterAction(item, window)::invoke)
    }

    init {
        if (tierItems.isEmpty()) {
            anchor.hide()
        } else {
            anchor.show()
            updateAnchorText(null)
            anchor.setOnClickAction {
                val rows = mutableListOf<PickerItem>()
                if (addAllChoice) {
                    rows += PickerItem(ItemType.ALL, context.getString(R.string.all), null)
                }
                rows += tierItems
                rows += PickerItem(ItemType.CUSTOM, context.getString(R.string.filter_paint_seed), null)
                PopupHelper.showDropDown(context, items = rows, bindItem = itemBinder, anchor = anchor,
                    gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
            }
        }
    }

    private inner class CustomFilterAction(private val item: PickerItem, val window: PopupWindow) {
        operator fun invoke() {
            // CUSTOM leaves the selection and anchor text unchanged and opens the full picker
            // instead.
            if (item.type == ItemType.CUSTOM) {
                window.dismiss()
                // open the full filter picker on the paint seed filter, or on the first filter if there is none
                val index = filterHelper.filterCategoryWrappers.indexOfFirst { it.filterCategory.key == "paint_seed" }.coerceAtLeast(0)
                PickerNavigator.openFilter(context.toLaunchable(), PickerNavigator.FilterArgs(triggeringView, filterHelper, initTab = index))
            } else {
                // The selection is stored first so the search and the anchor text both use the
                // new item.
                selectedItem = item.takeIf { it.type == ItemType.TIER }
                applySelection(selectedItem)
                updateAnchorText(selectedItem)
                window.dismiss()
            }
        }
    }

    /** Sets the tier of [item] (none for null) as the paint seed filter and searches. */
    private fun applySelection(item: PickerItem?) {
        val filters = LinkedHashMap<String, String?>()
        groupKeys.forEach { filters[it] = null }
        item?.choice?.let { choice -> choice.key?.let { filters[it] = choice.value } }
        filterHelper.updateFiltersAndRelatedChoices(context, filters)
    }

    private fun updateAnchorText(item: PickerItem?) {
        anchor.text = item?.label ?: context.getString(R.string.filter_paint_seed)
    }

    /** Shows the tier [filters] hold, without searching. */
    fun restoreFilters(filters: Map<String, MarketFilterItem>) {
        syncFilters(filters.mapNotNull { (key, item) -> item.value?.let { key to it } }.toMap())
    }

    /** Shows the tier [filters] hold (the first group key with a known tier), without searching. */
    fun syncFilters(filters: Map<String, String>) {
        selectedItem = tierItems.firstOrNull { item ->
            val choice = item.choice ?: return@firstOrNull false
            filters[choice.key] == choice.value
        }
        updateAnchorText(selectedItem)
    }

    enum class ItemType {
        ALL, TIER, CUSTOM;
    }

    class PickerItem (
        val type: ItemType,
        val label: String,
        val choice: Choice?
    )

}
