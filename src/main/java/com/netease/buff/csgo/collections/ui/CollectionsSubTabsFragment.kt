/*
 * Shows one tab per subtype for a single collection type, each tab holding a grid of that subtype.
 * The type comes from the arguments. pageInfos maps the type to an ordered list of titles and
 * subtypes. createOrFindPagesInfo turns that list into tab pages whose ids are list indexes,
 * reusing a child fragment restored under the same tag or else creating a new grid. Tab styling is
 * set once the view exists.
 */
package com.netease.buff.csgo.collections.ui

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import app.collections.CollectionSubType
import app.collections.CollectionType
import resources.ResourceIds
import resources.StringIds
import utils.fragmentTag

class CollectionsSubTabsFragment : AbstractTabsFragment() {

    companion object {

        fun newInstance(type: CollectionType): CollectionsSubTabsFragment {
            return CollectionsSubTabsFragment().apply {
                arguments = bundleOf(
                    "type" to type,
                )
            }
        }
    }

    /**
     * Equality and hash use both title and subtype, so two entries match only if both are equal.
     */
    class PageInfo(val title: String, val collectionSubType: CollectionSubType) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PageInfo) return false

            if (title != other.title) return false
            if (collectionSubType != other.collectionSubType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            // Combines the two field hashes with the usual factor of 31.
            result = 31 * result + collectionSubType.hashCode()
            return result
        }

        override fun toString(): String {
            return "CollectionsPageInfo(title=$title, collectionSubType=$collectionSubType)"
        }
    }

    val collectionTypeLazy = lazy {
        requireArguments().getSerializable("type") as CollectionType
    }

    private val collectionType by collectionTypeLazy

    /**
     * Lazy because getString needs an attached context. The when covers each of the three types,
     * and MAP_COLLECTIONS yields no tabs.
     */
    val pageInfosLazy = lazy {
        when (collectionType) {
            CollectionType.WEAPON_CASES -> listOf(
                PageInfo(getString(StringIds.evdeNiaCollection), CollectionSubType.WEAPON_CASE_COLLECTION),
                PageInfo(getString(StringIds.majorCapsule), CollectionSubType.MAJOR_CAPSULE),
                PageInfo(getString(StringIds.otherCapsule), CollectionSubType.OTHER_CAPSULE),
                PageInfo(getString(StringIds.souvenirPackage), CollectionSubType.SOUVENIR_PACKAGE),
                PageInfo(getString(StringIds.musicKitBox), CollectionSubType.MUSIC_KIT_BOX),
                PageInfo(getString(StringIds.patchPack), CollectionSubType.PATCH_PACK),
                PageInfo(getString(StringIds.pinsCapsule), CollectionSubType.PINS_CAPSULE),
                PageInfo(getString(StringIds.graffitiBox), CollectionSubType.GRAFFITI_BOX)
            )

            CollectionType.OTHER_CONTAINERS -> listOf(
                PageInfo(getString(StringIds.agent), CollectionSubType.AGENT),
                PageInfo(getString(StringIds.charm), CollectionSubType.CHARM),
            )

            CollectionType.MAP_COLLECTIONS -> emptyList<PageInfo>()
        }
    }

    val pageInfos by pageInfosLazy

    override val delayedRendering = false

    override val toolbarIconMode: Int = 0

    override fun createOrFindPagesInfo(): List<TabPage> {
        return pageInfos.mapIndexed { i, info ->
            val id = i.toLong()
            val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.pager, id)) as CollectionsGridFragment?
                ?: CollectionsGridFragment.newInstance(collectionType, info.collectionSubType)
            TabPage(fragment, info.title, id)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These values are set after super.onViewCreated, which sets up viewTabs in the base
        // class.
        viewTabs.showStripe = true
        viewTabs.scale = 1f
        viewTabs.textSize = 13f
    }
}
