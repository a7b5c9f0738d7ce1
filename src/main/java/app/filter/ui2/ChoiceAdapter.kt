/*
 * Lists filter choices in a RecyclerView and keeps one selected choice, marking each row selected
 * by matching ids. The owner fills the list through update or bind, which replace the rows and the
 * selection without calling the callback. A row tap goes from ChoiceViewHolder to dispatchSelect,
 * which stores the choice, reports it with fromUser set to true and redraws every row.
 */
package app.filter.ui2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import util.layoutInflater
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.filter.FilterSection

/**
 * Receives each pick made by tapping a row; dispatchSelect, the only caller shown, passes fromUser
 * as true.
 */
internal class ChoiceAdapter(private val callback: (choice: Choice, fromUser: Boolean) -> Unit) : RecyclerView.Adapter<ChoiceViewHolder>() {

    private val choices = ArrayList<Choice>()
    var selectedChoice: Choice? = null
        private set

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val choice = choices[position]
        // Matching by id rather than by reference means a selection held as a separate object with
        // the same id still shows as selected.
        holder.bind(choice, selectedChoice?.id == choice.id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val itemBinding = ChoiceItemBinding.inflate(parent.layoutInflater, parent, false)
        return ChoiceViewHolder(itemBinding, updateChoice = this::dispatchSelect)
    }

    override fun getItemCount(): Int {
        return choices.size
    }

    private fun dispatchSelect(choice: Choice) {
        selectedChoice = choice
        callback(choice, true)
        // A full refresh is used because the previously selected row, at any position, has to lose
        // its selected state.
        notifyDataSetChanged()
    }

    internal fun update(filterGroup: FilterGroup?, selectedChoice: Choice?) {
        // A null group leaves the list empty, so zero rows are shown.
        choices.clear()

        if (filterGroup != null) {
            choices.addAll(filterGroup.choices)
        }

        this.selectedChoice = selectedChoice

        notifyDataSetChanged()
    }

    /** Shows the choices of all of [config]'s groups, in order, with [selectedChoice] picked. */
    internal fun bind(config: FilterCategory, pageInfo: FilterSection, selectedChoice: Choice?) {
        // Clearing first makes a repeated bind replace the rows rather than append to them; for
        // example, groups with 2 and 3 choices always give 5 rows.
        choices.clear()
        config.groups.forEach { choices.addAll(it.choices) }
        this.selectedChoice = selectedChoice
        notifyDataSetChanged()
    }
}
