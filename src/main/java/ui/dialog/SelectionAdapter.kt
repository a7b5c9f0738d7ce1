package ui.dialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain list of [items]. Each row is inflated from the layout its view type names
 * ([getItemViewType] returns a layout id) and handed to [createHolder].
 */
abstract class SelectionAdapter<T> : RecyclerView.Adapter<SelectionAdapter.ViewHolderFactory<T>>() {

    /** A row of a [SelectionAdapter], showing one of its [items]. */
    abstract class ViewHolderFactory<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(position: Int, item: T)
    }

    var items: List<T> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    abstract fun createHolder(view: View): ViewHolderFactory<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderFactory<T> =
        createHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolderFactory<T>, position: Int) {
        holder.bind(position, items[position])
    }
}
