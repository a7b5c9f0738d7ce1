package app.market.filter2

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import app.listing.router.PickerNavigator
import app.util.setOnClickAction
import extensions.toLaunchable
import com.netease.buff.market.search.filter.FilterHelper

class FilterCategoryPicker (
    private val anchor: TextView,
    private val game: String,
    private val filterHelper: FilterHelper,
    private val filterCategoryChanged: (PickerItem) -> Unit,
    private val refreshCurrentTab: () -> Unit,
) {
    private val context by lazy { anchor.context }
    private var selectedItem: PickerItem? = null

    private val itemBinder: (View, PickerItem, PopupWindow) -> Unit = { view, item, window ->
        (view as TextView).text = item.label
        view.setOnClickAction(action = CustomFilterAction(item, window)::invoke)
    }

    private inner class CustomFilterAction(private val item: PickerItem, val window: PopupWindow) {
        operator fun invoke() {
            // CUSTOM leaves the selection and anchor text unchanged and opens the full picker
            // instead.
            if (item.type == ItemType.CUSTOM) {
                window.dismiss()
                // open the full filter picker on the paint seed filter, or on the first filter if there is none
                val index = filterHelper.filterCategoryWrappers.indexOfFirst { it.filterCategory.key == "paint_seed" }.coerceAtLeast(0)
                PickerNavigator.openFilter(context.toLaunchable(), PickerNavigator.FilterArgs(anchor, filterHelper, initTab = index))
            } else {
                // The selection is stored first so the callback and the anchor text both use the
                // new item.
                selectedItem = item
                updateSelected(selectedItem, true)
                updateAnchorText(selectedItem)
                window.dismiss()
            }
        }
    }

    private fun updateSelected(item: PickerItem?, updateTab: Boolean) {
        // The category callback is skipped for a null item, but the tab refresh still depends only
        // on updateTab.
        item?.let(filterCategoryChanged)
        if (updateTab) refreshCurrentTab()
    }

    private fun updateAnchorText(item: PickerItem?) {
        anchor.text = item?.label
    }


    enum class ItemType {
        ALL, CUSTOM;
    }

    class PickerItem (
        val type: ItemType,
        val label: String
    )

}
