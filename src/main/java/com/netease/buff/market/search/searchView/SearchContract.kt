package com.netease.buff.market.search.searchView

import com.netease.buff.core.activity.list.ListFragment

/**
 * What a [SearchView] reports to the list screen it searches for. By default a search reloads
 * [fragment] with the text and filters ([ListFragment.onSearch]) while the fragment is not
 * finishing; a screen overrides [onSearch] to do more, and [onSecondaryItemSelected] to follow
 * the tabs of the secondary side icon.
 */
abstract class SearchContract(private val fragment: ListFragment) {

    /** Whether a search may still run: false once the fragment is finishing. */
    open fun beforeSearch(): Boolean = !fragment.finishing

    /** The search text or the filters changed. */
    open fun onSearch(text: String, filters: Map<String, String>) {
        fragment.onSearch(text, filters)
    }

    /** A tab of the secondary side icon was picked. */
    open fun onSecondaryItemSelected(index: Int) {}

    /** A tab of a side icon was picked; the secondary icon's go to [onSecondaryItemSelected]. */
    open fun onTabClick(sideIcon: SearchView.SideIcon, tabIndex: Int) {
        when (sideIcon) {
            SearchView.SideIcon.SECONDARY -> {
                onSecondaryItemSelected(tabIndex)
                onModeSelected(tabIndex)
            }
            SearchView.SideIcon.TERTIARY -> onSortSelected(tabIndex)
            else -> Unit
        }
    }

    /** A display mode (the secondary side icon's tabs) was picked. */
    open fun onModeSelected(index: Int) {}

    /** A sort order (the tertiary side icon's tabs) was picked. */
    open fun onSortSelected(index: Int) {}

    /** Same as [beforeSearch]: whether the screen still takes searches. */
    fun enabled(): Boolean = beforeSearch()

    /** Called after the Steam account changed to [steamAccount]; nothing by default. */
    open fun onSteamAccountChanged(steamAccount: com.netease.buff.market.search.model.SteamAccountSearchItem) {}

    /** A side icon was tapped (after [onTabClick] reported its selected tab). */
    open fun onSideIconClicked(sideIcon: SearchView.SideIcon) {}

    /**
     * A Steam account was picked: the search view that offers it has already taken its steamID and narrows the list
     * to it from now on (a page's own bar may not be [ListFragment.viewSearchBar], which would add a bar of its own).
     */
    open fun onSteamAccountSelected(steamAccount: com.netease.buff.market.search.model.SteamAccountSearchItem) {
        onSteamAccountChanged(steamAccount)
    }
}
