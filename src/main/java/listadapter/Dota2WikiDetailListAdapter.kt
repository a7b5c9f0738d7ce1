package listadapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.stats.view.ItemStatsView
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2WikiItem
import extensions.loadImage

/**
 * The rows of a wiki page's item table: one [ItemStatsView] per item, under the table's
 * [header]. The columns are sized from the widest texts (name [maxName], price [maxPrice],
 * category [maxCategory], rarity [maxRarity]); when the row is wider than the screen, a horizontal
 * drag moves the header and all rows sideways together.
 */
class Dota2WikiDetailListAdapter(
    private val header: ItemStatsView,
    private val context: Context,
    items: List<Dota2WikiItem>,
    private val maxName: String,
    private val maxPrice: String,
    private val maxCategory: String,
    private val maxRarity: String
) : RecyclerView.Adapter<Dota2WikiDetailListAdapter.RowHolder>() {

    /** One row of the table. */
    class RowHolder(val view: ItemStatsView) : RecyclerView.ViewHolder(view)

    /** The items shown, in order. */
    val items: MutableList<Dota2WikiItem> = items.toMutableList()

    /** How far the columns are moved to the left, in pixels: from 0 up to the row's overflow. */
    private var offsetX = 0

    private val rows = mutableSetOf<RowHolder>()

    private val maxOffset: Int
        get() = ItemStatsView.totalWidth(maxName, maxPrice, maxCategory, maxRarity)

    fun getItem(position: Int): Dota2WikiItem = items[position]

    /** Replaces the items. */
    fun updateItems(newItems: List<Dota2WikiItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /** Moves the columns with a drag of [dx] pixels (negative: to the left). */
    fun onHorizontalDrag(dx: Float) {
        val newOffset = (offsetX - dx.toInt()).coerceIn(0, maxOffset)
        if (newOffset == offsetX) {
            return
        }
        offsetX = newOffset
        header.scrollTo(offsetX, 0)
        rows.forEach { it.view.scrollTo(offsetX, 0) }
    }

    /** The drag ended: the columns stay where they were moved. */
    fun onHorizontalDragEnd() {
        header.scrollTo(offsetX, 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = ItemStatsView(false, context, maxLength = maxName, maxPrice = maxPrice, maxCategory = maxCategory, maxRarity = maxRarity)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RowHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        val binding = holder.view.binding
        binding.avatar.loadImage(item.iconUrl, item.appId)
        binding.name.text = item.primaryText
        binding.price.text = item.secondaryText
        binding.category.text = listOfNotNull(item.gradeShortName, item.collectionShortName).filter { it.isNotEmpty() }.joinToString(" ")
        binding.rarity.text = item.extraText
        holder.view.scrollTo(offsetX, 0)
        rows.add(holder)
    }

    override fun onViewRecycled(holder: RowHolder) {
        rows.remove(holder)
    }
}
