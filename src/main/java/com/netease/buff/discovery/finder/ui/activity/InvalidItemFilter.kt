/*
 * A predicate for removeAll. It returns true, meaning drop, for any item whose type is not SNIPPET
 * (ARTICLE included) and for snippets whose snippet field is null.
 */
package com.netease.buff.discovery.finder.ui.activity

import com.netease.buff.discovery.finder.model.DiscoveryFinderItem
import com.netease.buff.discovery.finder.model.FinderItemType

// Keeps only snippet items that carry snippet content
object InvalidItemFilter: (DiscoveryFinderItem) -> Boolean {
    override fun invoke(item: DiscoveryFinderItem): Boolean {
        if(item.type != FinderItemType.SNIPPET || item.snippet == null ) {
            return true
        }
        return false
    }

}
