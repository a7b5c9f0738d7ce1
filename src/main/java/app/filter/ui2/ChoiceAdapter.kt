package app.filter.ui2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import util.layoutInflater
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup

internal class ChoiceAdapter(private val callback: (Choice) -> Unit) : RecyclerView.Adapter<ChoiceViewHolder>() {

    private val choices = ArrayList<Choice>()
    private var selectedChoice: Choice? = null

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val choice = choices[position]
        // Matched by id, not identity, so a selected choice from another list instance still
        // highlights.
        holder.bind(choice, selectedChoice?.id == choice.id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val itemBinding = ChoiceItemBinding.inflate(parent.layoutInflater, parent, false)
        return ChoiceViewHolder(itemBinding, updateChoice = this::dispatchSelect)
    }

    override fun getItemCount(): Int {
        return choices.size
    }

    /**
     * Stores the selection before the callback and then rebinds every row, so the old row loses
     * its highlight.
     */
    private fun dispatchSelect(choice: Choice) {
        selectedChoice = choice
        callback(choice)
        notifyDataSetChanged()
    }

    /**
     * A null group leaves the list empty. The selection is kept even when it is not among the new
     * choices.
     */
    internal fun update(filterGroup: FilterGroup?, selectedChoice: Choice?) {
        choices.clear()

        if (filterGroup != null) {
            choices.addAll(filterGroup.choices)
        }

        this.selectedChoice = selectedChoice

        notifyDataSetChanged()
    }
}
