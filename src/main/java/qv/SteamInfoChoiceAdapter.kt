/*
 * Shows Steam profiles as text rows built in code and keeps one selected position. A tap stores
 * the row's position and notifies the old and new rows, so rebinding repaints each with the
 * selected or normal colour. selectedItem and clearSelection read and reset that same position.
 */
package qv

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

/**
 * The Steam profiles to pick from, one row each (name, level, account age); a tap selects a row.
 */
class SteamInfoChoiceAdapter(private val items: List<SteamInfoChoiceItem>) : RecyclerView.Adapter<SteamInfoChoiceAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * NO_POSITION (-1) means nothing is picked, and getOrNull in selectedItem turns it into null.
     */
    private var selected = RecyclerView.NO_POSITION

    /** The row picked, or null. */
    fun selectedItem(): SteamInfoChoiceItem? = items.getOrNull(selected)

    fun clearSelection() {
        val old = selected
        selected = RecyclerView.NO_POSITION
        // Rebinding the previously picked row gives it back its normal colour.
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        // This converts 12dp to pixels, e.g. 36 px at density 3.0.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = items[position].steamInfo
        // Missing parts are dropped, so a profile with only a name and level 5 shows "name  Lv.5".
        holder.view.text = listOfNotNull(info?.steamName, info?.steamLevel?.let { "Lv.$it" }, info?.steamAge).joinToString("  ")
        val colorRes = if (position == selected) R.color.popup_item_selected else R.color.popup_item_normal
        holder.view.setTextColor(ContextCompat.getColor(holder.view.context, colorRes))
        holder.view.setOnClickListener {
            val old = selected
            // The position is read when the tap happens, because a holder's position can change
            // after it was bound.
            selected = holder.bindingAdapterPosition
            if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
            notifyItemChanged(selected)
        }
    }
}
