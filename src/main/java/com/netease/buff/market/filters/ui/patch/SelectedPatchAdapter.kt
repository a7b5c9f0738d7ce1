/*
 * Backs the chosen-patches panel. It holds the picks in a LinkedList copied from the initial list
 * and shows each one as a card, plus one trailing "add" slot until three are held. Every change
 * goes through addPatch, clearPatches, setSelectedPatches or removePatch, and each ends with
 * notifyDataSetChanged(), so the whole list redraws. View holders send clear and hint taps, and
 * copies, back to the owner through PatchSelectionContract.
 */
package com.netease.buff.market.filters.ui.patch

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.R
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.databinding.StickerItemBinding
import utils.click
import util.getString
import extensions.gone
import util.layoutInflater
import extensions.loadImage
import utils.toast
import extensions.visible
import java.util.LinkedList

class SelectedPatchAdapter(
    private val recyclerView: RecyclerView,
    private val initSelectedPatches: List<TaggedItem>?,
    private val contract: PatchSelectionContract,
    private val allowCopy: Boolean = false
) : RecyclerView.Adapter<SelectedPatchAdapter.PatchViewHolder>() {

    interface PatchSelectionContract {
        fun onSelectionChanged(selectedPatches: List<TaggedItem>)
        fun onSelectionConfirmed(selectedPatches: List<TaggedItem>)
        fun onAddClick(pos: Int)
    }

    /**
     * Does not check the three-item limit itself; onItemPicked() and the copy button check it
     * before calling.
     */
    fun addPatch(item: TaggedItem) {
        selectedPatches.add(item)
        notifyDataSetChanged()
    }

    fun clearPatches() {
        selectedPatches.clear()
        notifyDataSetChanged()
    }

    private val selectedPatches = LinkedList<TaggedItem>()

    /**
     * Copies element by element, so later edits here never change the caller's list.
     */
    init {
        selectedPatches.clear()
        if (initSelectedPatches != null) {
            for (item in initSelectedPatches) {
                selectedPatches.add(item)
            }
        }
    }

    companion object
    fun isAllowCopy(): Boolean {
        return allowCopy
    }
    fun getContract(): PatchSelectionContract {
        return contract
    }

    /**
     * Returns the live backing list, so a caller that keeps it sees later additions and removals.
     */
    fun getSelectedPatches(): List<TaggedItem> {
        return selectedPatches
    }
    /**
     * At three or more patches every position holds a patch. Below three the last position is the
     * add slot: with two patches, positions 0 and 1 are patches and position 2 gets null.
     */
    override fun onBindViewHolder(holder: PatchViewHolder, position: Int) {
        if (selectedPatches.size >= 3) {
            holder.bind(position, selectedPatches[position])
        }
        else if (position == itemCount - 1) {
            holder.bind(position, null)
        } else {
            holder.bind(position, selectedPatches[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatchViewHolder {
        val binding = StickerItemBinding.inflate(parent.layoutInflater(), parent, false)
        return PatchViewHolder(binding, this)
    }

    /**
     * An out-of-range position removes nothing, but the contract is still notified and the list
     * still redraws.
     */
    fun removePatch(position: Int) {
        if (position in 0 until selectedPatches.size) {
            selectedPatches.removeAt(position)
        }
        contract.onSelectionChanged(getSelectedPatches())
        notifyDataSetChanged()
    }

    fun setSelectedPatches(selectedPatches: List<TaggedItem>) {
        this.selectedPatches.clear()
        this.selectedPatches.addAll(selectedPatches)
        notifyDataSetChanged()
    }

    // One extra "add" slot is shown until three patches are chosen.
    override fun getItemCount(): Int {
        // Worked values: 0 patches gives 1 (add slot only), 2 gives 3, 3 gives 3. Any count above
        // three is also capped at 3, so extra patches are not shown.
        return if (selectedPatches.size < 3) {
            selectedPatches.size + 1
        } else {
            3
        }
    }

    /**
     * The click listeners are attached once and read boundPosition, which bind() updates, so a
     * recycled holder acts on the position it currently shows. A clear tap removes that position,
     * then reports the same index through onAddClick.
     */
    class PatchViewHolder(val binding: StickerItemBinding, val adapter: SelectedPatchAdapter) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.fixedPosition.gone()
            binding.clear.click {
                adapter.removePatch(boundPosition)
                adapter.getContract().onAddClick(boundPosition)
            }
            binding.hint.click {
                adapter.getContract().onSelectionConfirmed(adapter.getSelectedPatches())
            }
        }

        private var boundPosition: Int = 0
        /**
         * A null item marks the add slot: a clickable hint with the add text, and every other view
         * hidden. A patch card shows its icon, price, name and clear button, and its hint cannot
         * be clicked.
         */
        fun bind(pos: Int, item: TaggedItem?) {
            boundPosition = pos
            if (item == null) {

                binding.hint.isSelected = false

                binding.hint.isClickable = true

                binding.hint.text = getString(R.string.filters_addPatch)

                binding.price.gone()

                binding.clear.gone()

                binding.name.gone()

                binding.icon.gone()

                binding.copy.gone()
            } else {
                binding.hint.isSelected = true
                binding.hint.isClickable = false
                binding.hint.setText("")

                binding.icon.visible()
                binding.icon.loadImage(item.iconUrl, appId = PersistentConfig.appId)
                binding.price.visible()
                binding.price.text = item.price
                binding.name.visible()
                binding.name.text = item.name
                binding.clear.visible()

                // The copy listener is set again on each bind. It appends the same item again
                // while fewer than three are held, and shows a toast otherwise.
                if (adapter.isAllowCopy()) {
                    binding.copy.visible()
                    binding.copy.click {
                        if (adapter.getSelectedPatches().size < 3) {
                            adapter.addPatch(item)
                            adapter.getContract().onSelectionChanged(adapter.getSelectedPatches())
                        }
                        else {
                            binding.root.context.toast(getString(R.string.filters_patch_maxCountReached))
                        }
                    }
                } else {
                    binding.copy.gone()
                }
            }
        }
    }
}
