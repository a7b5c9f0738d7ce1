package app.filter.ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.search.model.DisplayPageInfo

/**
 * The lines of an opened saved configuration: one text a filter page it sets, as wide as the row
 * it sits in.
 */
class ConfigurationItemAdapter : RecyclerView.Adapter<ConfigurationItemAdapter.LineHolder>() {

    /** Holds one line. */
    class LineHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val items = mutableListOf<DisplayPageInfo>()

    private var width = ViewGroup.LayoutParams.MATCH_PARENT

    /** Shows [pages]; [width] is the row's width in pixels (0 or less: as wide as the list). */
    fun setItems(width: Int, pages: List<DisplayPageInfo>) {
        this.width = if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT
        items.clear()
        items.addAll(pages)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder {
        val textView = TextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return LineHolder(textView)
    }

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        holder.textView.text = items[position].name
    }
}
