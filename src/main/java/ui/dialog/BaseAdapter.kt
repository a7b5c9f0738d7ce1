package ui.dialog

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over fixed [items], whose rows bind their item through [ViewHolder.bind].
 */
abstract class BaseAdapter<T>(private val items: List<T>) : RecyclerView.Adapter<BaseAdapter.ViewHolder<T>>() {

    /** A row that shows one item. */
    abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(position: Int, data: T)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(position, items[position])
    }
}
