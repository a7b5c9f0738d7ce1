package com.netease.buff.market.search.searchView

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.netease.buff.R

/**
 * The sort toggle on a side icon of a [SearchView]: each tap moves to the next sort. Tab 0 is the
 * unsorted state ([noneState], sort value [defaultValue]); tab i + 1 is [options] i. The sort is
 * sent as the `sort_by` filter.
 */
class SortToggleHelper(
    private val context: Context,
    private val searchView: SearchView,
    private val sideIcon: SearchView.SideIcon,
    private val options: List<Option>,
    private val noneState: Pair<Drawable, CharSequence>,
    private val defaultValue: String? = null
) {

    /** A sort: its icon, its label and the `sort_by` value it sends. */
    class Option(@DrawableRes val iconRes: Int, val label: CharSequence, val sortValue: String)

    /** The icon and label of every tab, for binding the side icon. */
    fun sortOptions(): List<Pair<Drawable, CharSequence>> =
        listOf(noneState) + options.map { icon(it.iconRes) to it.label }

    /** The tab shown now. */
    val selectedIndex: Int get() = searchView.getSideIconSelectedIndex(sideIcon).coerceAtLeast(0)

    /** The `sort_by` value of the tab shown now. */
    val currentSortValue: String? get() = valueAt(selectedIndex)

    private fun valueAt(index: Int): String? = if (index == 0) defaultValue else options.getOrNull(index - 1)?.sortValue

    private fun icon(@DrawableRes res: Int): Drawable = ContextCompat.getDrawable(context, res)!!

    /** Shows tab [index] and searches with its sort. */
    fun select(index: Int) {
        show(index)
        searchView.updateFilters(mapOf(SORT_KEY to (valueAt(index) ?: "")))
    }

    /** Shows the tab whose sort [filters] hold, or the unsorted one, without searching. */
    fun syncFilters(filters: Map<String, String>) {
        val value = filters[SORT_KEY]
        val index = options.indexOfFirst { it.sortValue == value }
        show(if (index == -1) 0 else index + 1)
    }

    private fun show(index: Int) {
        val (drawable, label) = sortOptions().getOrNull(index) ?: return
        searchView.setIconContent(sideIcon, drawable, label, index)
    }

    companion object {
        const val SORT_KEY = "sort_by"

        /**
         * A toggle over [sortValues]: the first is the unsorted state, each other one ends in
         * ".asc" or ".desc" and gets the matching arrow. All tabs are labelled [labelRes].
         */
        fun create(
            context: Context,
            searchView: SearchView,
            sideIcon: SearchView.SideIcon,
            sortValues: List<String> = listOf("default", "price.asc", "price.desc"),
            @StringRes labelRes: Int = R.string.price
        ): SortToggleHelper {
            val label = context.getString(labelRes)
            val options = sortValues.drop(1).map { value ->
                Option(if (value.endsWith(".asc")) R.drawable.ic_sort_asc else R.drawable.ic_sort_desc, label, value)
            }
            val none = ContextCompat.getDrawable(context, R.drawable.ic_sort_none)!!
            return SortToggleHelper(context, searchView, sideIcon, options, none to label, sortValues.firstOrNull())
        }

        /** The price toggle of a list of sell orders. */
        fun forSelling(context: Context, searchView: SearchView, sideIcon: SearchView.SideIcon): SortToggleHelper =
            create(context, searchView, sideIcon)

        /** The toggle of a list of items for rent: by the rent's unit price. */
        fun forLease(context: Context, searchView: SearchView, sideIcon: SearchView.SideIcon): SortToggleHelper =
            create(context, searchView, sideIcon, listOf("default", "unit_price.asc", "unit_price.desc"))
    }
}
