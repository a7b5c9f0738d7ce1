package app.popup.menu

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ChoiceItemBinding

/**
 * A row of a [PopupMenu]: shows the text of its [PopupItem]; a tap hands the item and the menu's
 * payload to [onChoose], with [dismiss] to close the menu.
 */
class PopupViewHolder<T>(
    private val binding: ChoiceItemBinding,
    private val onChoose: (PopupItem, data: T?, dismiss: () -> Unit) -> Unit,
    private val dismiss: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /** Shows [item]; a tap chooses it with [payload]. */
    fun bind(item: PopupItem, payload: T?) {
        binding.text.text = item.text
        binding.root.setOnClickListener { onChoose(item, payload, dismiss) }
    }
}
