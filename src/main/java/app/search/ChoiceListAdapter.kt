/*
 * Shows a single-choice list of filter items in which at most one id is marked as selected.
 * Clicking a row selects it, or deselects it if it is already the selected one. Each change first
 * asks the host callback and updates state only when that callback returns true. The selected id
 * is kept apart from the items, so it can be set before or after setItems and outlives a list
 * replacement. A row is drawn as selected only when its item's id matches that id.
 */
package app.search

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ChoiceItemBinding
import app.market.filterconfig.FilterConfigurationItem
import utils.clicks
import extensions.hide
import util.layoutInflater
import extensions.show

class ChoiceListAdapter(
    val onItemSelected: (FilterConfigurationItem) -> Boolean,
    val onItemCancelSelected: () -> Boolean
) : RecyclerView.Adapter<ChoiceListAdapter.ChoiceViewHolder>() {
    private val items = mutableListOf<FilterConfigurationItem>()
    private var selectedId: String? = null

    inner class ChoiceViewHolder(
        val binding: ChoiceItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private var item: FilterConfigurationItem? = null
        /**
         * The index given at the last bind, not a live adapter position, is what select and
         * deselect redraw.
         */
        private var position: Int = RecyclerView.NO_POSITION

        init {
            binding.root.clicks {
                val currentItem = item ?: return@clicks
                if (selectedId == currentItem.id) {
                    deselect(position)
                } else {
                    select(position, currentItem)
                }
            }
        }

        fun bind(dataPosition: Int, item: FilterConfigurationItem) {
            this.item = item
            this.position = dataPosition
            if (selectedId == item.id) {
                binding.mark.show()
                binding.title.isSelected = true
                // Bold keeps the title's current typeface family, while the normal branch passes
                // null and falls back to the default family at normal style.
                binding.title.setTypeface(binding.title.typeface, Typeface.BOLD)
                binding.container.isSelected = true
            } else {
                binding.mark.hide()
                binding.title.isSelected = false
                binding.title.setTypeface(null, Typeface.NORMAL)
                binding.container.isSelected = false
            }
            binding.title.text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val binding = ChoiceItemBinding.inflate(parent.layoutInflater(), parent, false)
        return ChoiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        holder.bind(position, items[position])
    }

    override fun getItemCount(): Int = items.size

    fun deselect(position: Int) {
        // A false return leaves the selection and the row unchanged.
        if (onItemCancelSelected()) {
            selectedId = null
            notifyItemChanged(position)
        }
    }

    fun select(position: Int, item: FilterConfigurationItem) {
        if (onItemSelected(item)) {
            // Looked up before selectedId changes so the old row can be redrawn unmarked; it is -1
            // when nothing was selected or the old id is not in the list.
            val previous = items.indexOfFirst { it.id == selectedId }
            selectedId = item.id
            if (previous >= 0) notifyItemChanged(previous)
            notifyItemChanged(position)
        }
    }

    fun setItems(newData: List<FilterConfigurationItem>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    fun setSelectedId(id: String?) {
        selectedId = id
        // Redraws every row because the previously selected position is not looked up here.
        notifyItemRangeChanged(0, itemCount)
    }
}
