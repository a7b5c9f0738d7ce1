package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over [items] whose rows are layouts: the view type of a row is its layout
 * resource ([getItemLayout] unless [getItemViewType] is overridden), the row view is inflated from
 * it and handed to [createViewHolder], and each holder is bound with its position and item.
 */
abstract class BaseListAdapter<T>(items: List<T> = emptyList()) : RecyclerView.Adapter<BaseListAdapter.ViewHolder<T>>() {

    /** A row that shows one item. */
    abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(position: Int, data: T)
    }

    private val items: MutableList<T> = items.toMutableList()

    /** The layout resource of the row at [position]. */
    open fun getItemLayout(position: Int): Int =
        throw IllegalStateException("${javaClass.name} names no row layout")

    /** The holder for a freshly inflated row [view]. */
    abstract fun createViewHolder(view: View): ViewHolder<T>

    /** Shows [list] instead of the current items. */
    fun submit(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = getItemLayout(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> =
        createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(position, items[position])
    }
}
