package com.netease.buff.market.search

import android.content.Context
import android.view.View
import app.listing.router.PickerNavigator
import com.netease.buff.market.search.filter.FilterHelper
import util.launchable

/**
 * Opens the filter screen of a list straight on one of its filter categories, growing out of the
 * list's filter button.
 */
object FilterPopup {

    /**
     * [anchor] is the filter button the screen grows from, [filterHelper] the list's filters and
     * [initialCategoryIndex] the category tab to open.
     */
    class Params(val anchor: View, val filterHelper: FilterHelper, val initialCategoryIndex: Int = 0)

    fun show(context: Context, params: Params) {
        PickerNavigator.openFilter(
            context.launchable,
            PickerNavigator.FilterArgs(params.anchor, params.filterHelper, initTab = params.initialCategoryIndex)
        )
    }
}
