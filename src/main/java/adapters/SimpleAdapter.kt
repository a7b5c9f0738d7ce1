package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter of fixed [items]: each row is inflated from [getItemLayout] and bound by the
 * holder that [createHolder] makes for it.
 */
abstract class SimpleAdapter<T>(private val items: List<T>) : RecyclerView.Adapter<SimpleAdapter.Holder<T>>() {

    /** A row: [bind] shows the item at a position. */
    abstract class Holder<T>(val view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(pos: Int, data: T)
    }

    abstract fun createHolder(view: View): Holder<T>

    /** The layout of the row at [pos]. */
    abstract fun getItemLayout(pos: Int): Int

    override fun getItemViewType(position: Int): Int = getItemLayout(position)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> =
        createHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder<T>, position: Int) {
        holder.bind(position, items[position])
    }
}
