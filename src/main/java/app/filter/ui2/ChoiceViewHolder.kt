/*
 * Renders one choice as a selectable text row and forwards taps to the adapter-supplied
 * updateChoice, passing the choice bound last.
 */
package app.filter.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import app.extensions.tintedBackground
import app.resources.primary.ResourceIdsC
import com.netease.buff.market.search.model.Choice

internal class ChoiceViewHolder(
    val binding: ChoiceItemBinding,
    val updateChoice: (Choice) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    private lateinit var choice: Choice

    /**
     * Created once per holder and reused across binds; it reads the choice field when tapped, so a
     * recycled row reports its current choice.
     */
    private val clickListener: View.OnClickListener by lazy { View.OnClickListener { updateChoice(choice) } }

    fun bind(choice: Choice, currentSelected: Boolean) {
        val itemView = binding.root
        this.choice = choice
        itemView.text = choice.name

        // The tinted background is created only when none is set, so rebinding a recycled row
        // keeps its existing drawable.
        if (itemView.background == null) {
            itemView.background = itemView.tintedBackground(attr = ResourceIdsC.choiceBackground)
        }

        itemView.setOnClickListener(clickListener)
        itemView.isSelected = currentSelected
    }
}
