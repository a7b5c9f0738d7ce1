/*
 * Builds the top-level collections screen as three tabs with fixed ids: weapon cases (0), map
 * collections (1) and other containers (2). The weapon and other tabs hold sub-tab fragments,
 * while the map tab holds a grid with no subtype. Each tab is built lazily once, reusing a
 * fragment restored under its tag. createOrFindPagesInfo returns the tabs in id order.
 */
package com.netease.buff.csgo.collections.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import app.collections.CollectionType
import resources.ResourceIds
import resources.StringIds
import utils.fragmentTag

class CollectionsTabsFragment : AbstractTabsFragment() {

    companion object {
        fun newInstance() = CollectionsTabsFragment()
    }

    override val delayedRendering = false

    // Each tab reuses the fragment restored by the fragment manager, if there is one
    val weaponTabLazy = lazy {
        val title = getString(StringIds.weaponCases)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.pager, 0L)) as CollectionsSubTabsFragment?
            ?: CollectionsSubTabsFragment.newInstance(CollectionType.WEAPON_CASES)
        TabPage(fragment, title, 0L)
    }

    val mapTabLazy = lazy {
        val title = getString(StringIds.mapCollections)
        // The map tab uses a grid directly because the sub-tab list for MAP_COLLECTIONS is empty.
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.pager, 1L)) as CollectionsGridFragment?
            ?: CollectionsGridFragment.newInstance(CollectionType.MAP_COLLECTIONS, null)
        TabPage(fragment, title, 1L)
    }

    val otherTabLazy = lazy {
        val title = getString(StringIds.otherContainers)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.pager, 2L)) as CollectionsSubTabsFragment?
            ?: CollectionsSubTabsFragment.newInstance(CollectionType.OTHER_CONTAINERS)
        TabPage(fragment, title, 2L)
    }

    val weaponTab by weaponTabLazy

    val mapTab by mapTabLazy

    val otherTab by otherTabLazy

    override fun createOrFindPagesInfo(): List<TabPage> {
        // The list order matches the ids 0, 1 and 2 used in the fragment tags.
        return listOf(
            weaponTab,
            mapTab,
            otherTab,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // lazyInit is set before the base view creation runs.
        lazyInit = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
