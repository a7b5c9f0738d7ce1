/*
 * Shows a titled bottom sheet listing choices and reports the id of the tapped one. show inflates
 * the layout, wires a ChoiceAdapter whose callback forwards the id and then dismisses the dialog,
 * adds two list decorations, and displays the sheet. Each ChoiceViewHolder sets its click listener
 * once when created and reads whichever Choice was last bound to it, so a recycled row reports its
 * current item rather than the first one it showed.
 */
package ui.choice

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.databinding.BottomSheetChoiceBinding
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import decoration.DrawableItemDecoration
import decoration.SpacingItemDecoration
import extensions.getColorCompat
import app.util.getDimen
import extensions.getDrawableCompat
import util.layoutInflater
import app.util.setSafeClickListener
import com.netease.buff.R

object BottomSheetChoiceDialog {

    /**
     * Only id reaches the caller on selection, while title is only displayed; ids are not checked
     * for uniqueness, so duplicate ids cannot be told apart by the callback.
     */
    data class Choice(
        val id: String,
        val title: String,
    )

    fun show(
        context: Context,
        title: String,
        list: List<Choice>,
        onChoiceSelected: (String) -> Unit
    ) {
        val binding = BottomSheetChoiceBinding.inflate(LayoutInflater.from(context))
        val dialog = BottomSheetDialog(context, R.style.bottomSheetDialog)

        binding.title.text = title
        binding.title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        /**
         * The caller's handler runs before dismiss, so the dialog is still showing while it
         * executes.
         */
        binding.list.adapter = ChoiceAdapter(list) {
            onChoiceSelected(it)
            dialog.dismiss()
        }
        binding.list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        /**
         * The binding is inflated fresh on every call, so the count starts at zero and both
         * decorations are added each time.
         */
        if (binding.list.itemDecorationCount == 0) {
            binding.list.addItemDecoration(
                SpacingItemDecoration(
                    resources = context.resources,
                    spacing = binding.root.getDimen(R.dimen.divider_height),
                    dividerColor = context.getColorCompat(R.color.divider),
                    includeEdge = true,
                    horizontal = false,
                )
            )

            binding.list.addItemDecoration(
                DrawableItemDecoration(
                    context = context,
                    drawable = binding.root.resources.getDrawableCompat(R.drawable.list_divider),
                    insetsH = binding.root.resources.getDimensionPixelSize(R.dimen.page_spacing) * 2 / 3,
                )
            )
        }

        dialog.setContentView(binding.root)
        dialog.show()
    }

    class ChoiceAdapter(
        private val list: List<Choice>,
        private val onChoiceSelected: (String) -> Unit,
    ) : RecyclerView.Adapter<ChoiceViewHolder>() {
        override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) =
            holder.bind(list[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChoiceViewHolder(
                ChoiceItemBinding.inflate(parent.layoutInflater(), parent, false),
                onChoiceSelected
            )

        override fun getItemCount() = list.size
    }

    class ChoiceViewHolder(
        private val binding: ChoiceItemBinding,
        private val onChoiceSelected: (String) -> Unit,
    ): RecyclerView.ViewHolder(binding.root) {
        /**
         * Stays null until the first bind, so a click before binding does nothing.
         */
        private var selectedChoice : Choice? = null

        init {
            binding.root.setSafeClickListener {
                selectedChoice?.let { onChoiceSelected(it.id) }
            }
        }

        fun bind(item: Choice) {
            // Replacing the stored choice on each bind keeps the listener set in init pointing at
            // the row's current item.
            selectedChoice = item

            binding.root.text = item.title
        }
    }
}
