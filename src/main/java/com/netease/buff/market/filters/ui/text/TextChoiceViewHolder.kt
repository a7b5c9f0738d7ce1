/*
 * Renders one filter choice as a selectable text cell in a RecyclerView grid and reports taps
 * through the given ChoiceListener. bind stores the cell's coordinates, which the click listener
 * reads, so a tap always reports the last bound cell.
 */
package com.netease.buff.market.filters.ui.text

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.search.model.Choice
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import listener.ClickListener
import resources.DrawableIds
import util.ViewUtils

class TextChoiceViewHolder(binding: ChoiceItemBinding, private val contract: TextChoicesView.ChoiceListener) : RecyclerView.ViewHolder(binding.root) {

    private var groupIndex = 0
    private var posGroup = 0
    private var position = 0

    private val textView = binding.root

    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            // Sends the inverse of the current selected flag; the listener decides whether to
            // apply it.
            contract.onChoiceToggled(!textView.isSelected, groupIndex, posGroup, position)
        }
    }

    private val backgroundDrawable by lazy { ViewUtils.getDrawable(textView, DrawableIds.choiceDefaultBackground) }

    init {
        textView.setHorizontallyScrolling(false)
        ViewUtils.setBackground(
            textView,
            ViewUtils.getDrawable(
                textView,
                DrawableIds.choiceDefaultBackground
            )
        )
    }

    fun bind(position: Int, groupIndex: Int, posGroup: Int, choice: Choice?, selected: Boolean) {
        this.groupIndex = groupIndex
        this.posGroup = posGroup
        this.position = position

        // Padding cells and empty-text choices become blank, with no background and no click
        // handling.
        if (choice == null || choice.text.isEmpty()) {
            textView.text = ""
            textView.background = null
            textView.setOnClickListener(null)
            textView.isClickable = false
        } else {
            textView.text = choice.text
            // Holders are recycled, so a background dropped by an earlier blank bind is put back
            // here.
            if (textView.background == null) {
                textView.background = backgroundDrawable
            }
            textView.isClickable = true
            textView.setOnClickListener(clickListener)
            textView.isSelected = selected
        }
    }
}
