/*
 * Shows a paged grid of collections for one collection type and an optional subtype. newInstance
 * stores both in the arguments bundle, and the lazy properties read them back on first use.
 * performRequest loads each page through CollectionsRequest with those values, and each item is
 * shown by a CollectionItemViewHolder. The span count comes from GridSpans.
 */
package com.netease.buff.csgo.collections.ui

import android.graphics.Rect
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.CollectionItemBinding
import delegates.fragmentValue
import util.GridSpans
import app.collections.CollectionSubType
import app.collections.CollectionType
import app.paging.SelectionPolicy
import app.collections.requests.CollectionsRequest
import resources.StringIds
import extensions.dp
import util.layoutInflater
import app.collection.ui.CollectionItemViewHolder

class CollectionsGridFragment : ListFragment() {

    companion object {

        private const val keyType = "type"

        private const val keySubType = "sub_type"

        fun newInstance(type: CollectionType, subType: CollectionSubType?): CollectionsGridFragment {
            val fragment = CollectionsGridFragment()
            fragment.arguments = bundleOf(
                keyType to type,
                keySubType to subType,
            )
            return fragment
        }

    }

    val collectionTypeLazy = lazy {
        // A hard cast, so a fragment created without a type argument fails when the type is first
        // read.
        requireArguments().getSerializable(keyType) as CollectionType
    }

    val subTypeLazy = lazy {
        // A safe cast, so the null subtype passed for map collections reads back as null.
        requireArguments().getSerializable(keySubType) as? CollectionSubType
    }

    val collectionType by collectionTypeLazy

    val subType by subTypeLazy

    override val titleTextResId = StringIds.collectionsListTitle
    override val emptyTextResId = StringIds.collectionsEmpty
    override val endedTextResId = StringIds.collectionsEnded
    override val inPager = true
    override val multiPage = true
    /**
     * Padding is 11dp on the left, 1dp on the right and none at top or bottom, with no spacing
     * between cells.
     */
    override val gridsContainerPadding by fragmentValue { Rect(resources.dp(11), 0, resources.dp(1), 0) }
    override val gridsSpacing = 0
    override val style: ListFragment.ListStyle = ListFragment.ListStyle.GRIDS

    override fun calculateGridSpan() = GridSpans.calculate(activity, true)

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): CollectionItemViewHolder {
        return CollectionItemViewHolder(CollectionItemBinding.inflate(parent.layoutInflater, parent, false))
    }

    /**
     * Each page sends the type and subtype read from arguments along with the page start and size
     * given by the list base.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) = CollectionsRequest(collectionType, subType, startPage, pageSize).load()
}
