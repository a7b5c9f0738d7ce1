/*
 * Binds one CollectionItem into a row with its icon, name, description and a "new" label, and
 * opens a search for the collection when the row is tapped. Which labels have been seen is kept as
 * a persisted list of uniqueIds in PersistentConfig. bind reads that list to decide visibility,
 * and markNewLabelSeen appends to it. bind must run before any click, because the handlers read
 * the item it stores.
 */
package app.collection.ui

import androidx.recyclerview.widget.RecyclerView
import app.listing.router.CollectionNavigator
import app.paging.PagingItemBinder
import com.netease.buff.databinding.CollectionItemBinding
import com.netease.buff.core.PersistentConfig
import com.netease.buff.csgo.collections.models.CollectionItem
import util.ViewUtils

class CollectionItemViewHolder(private val binding: CollectionItemBinding) :
        RecyclerView.ViewHolder(binding.root), PagingItemBinder<CollectionItem> {

    /**
     * Set by bind. A click before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var item: CollectionItem

    init {
        ViewUtils.setClickAction(binding.root) {
            CollectionNavigator.openSearch(ViewUtils.asActivityLaunchable(binding.root.context),
                    CollectionNavigator.SearchParams(item.value, true, item.containerType,
                            item.name, false, CollectionNavigator.SearchScope.ALL))

            // The search opens first, and then the label is recorded as seen.
            markNewLabelSeen()
        }

        ViewUtils.setClickAction(binding.newLabelClickableArea) {
            markNewLabelSeen()
        }
    }

    private fun markNewLabelSeen() {
        val newLabel = binding.newLabel
        // The list is only appended while the label is shown.
        if (!ViewUtils.isVisible(newLabel)) return

        // A null list counts as empty. The whole list is copied, extended and written back.
        PersistentConfig.csgoCollectionsNewClickedList =
                (PersistentConfig.csgoCollectionsNewClickedList ?: listOf()).toMutableList().also {
                    it.add(item.uniqueId)
                }

        ViewUtils.fadeOut(binding.newLabel, 4, 250L)
    }

    override fun bind(dataPosition: Int, item: CollectionItem) {
        this.item = item

        ViewUtils.loadImage(binding.iconView, item.iconUrl, "730")
        binding.nameView.text = item.name
        binding.descriptionView.text = item.description ?: ""

        val newClicked = PersistentConfig.csgoCollectionsNewClickedList

        // A null `new` flag counts as new. For example, new = null with an id not in the list
        // shows the label, while new = false hides it whatever the list holds.
        val shouldShowNewLabel = item.`new` != false && (newClicked == null || !newClicked.contains(item.uniqueId))

        // The label and its tap area are always shown or hidden together.
        if (shouldShowNewLabel) {
            ViewUtils.setVisible(binding.newLabel)
            ViewUtils.setVisible(binding.newLabelClickableArea)
        } else {
            ViewUtils.hide(binding.newLabel)
            ViewUtils.hide(binding.newLabelClickableArea)
        }
    }
}
