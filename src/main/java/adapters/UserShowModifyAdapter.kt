package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.databinding.ItemSelectedGoodsBinding
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.usershow.publish.UserShowPickerActivity
import extensions.loadImage
import extensions.onClick
import extensions.toLaunchable
import util.layoutInflater

/**
 * The goods of a user show on its edit screen. Tapping a goods opens the goods picker (request
 * code 0) with the goods' position as the hash key, so the picked goods replace it.
 */
class UserShowModifyAdapter(goods: List<MarketGoodsPreviewItem>, private val gameId: String) : RecyclerView.Adapter<UserShowModifyAdapter.GoodsViewHolder>() {

    private val items = goods.toMutableList()

    inner class GoodsViewHolder(private val binding: ItemSelectedGoodsBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.onClick {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@onClick
                val context = binding.root.context
                UserShowPickerActivity.launch(
                    context.toLaunchable(), gameId, context.getString(R.string.user_show_picker_title),
                    showUnlimited = false, filterMode = false, hashKey = position.toString(), requestCode = 0
                )
            }
        }

        fun bind(item: MarketGoodsPreviewItem) {
            binding.goodsIcon.loadImage(item.iconUrl, item.game)
            binding.goodsName.text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder =
        GoodsViewHolder(ItemSelectedGoodsBinding.inflate(parent.layoutInflater, parent, false))

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    /** Shows [goods] in place of the current list. */
    fun setItems(goods: List<MarketGoodsPreviewItem>) {
        val copy = goods.toList()
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    /** Whether the list holds the goods of [item]. */
    fun contains(item: MarketGoodsPreviewItem): Boolean = items.any { it.goodsId == item.goodsId }

    /** Puts [item] at [position] in place of the goods there; a position past the end appends it. */
    fun replace(position: Int, item: MarketGoodsPreviewItem) {
        if (position in items.indices) {
            items[position] = item
            notifyItemChanged(position)
        } else {
            items.add(item)
            notifyItemInserted(items.lastIndex)
        }
    }

    /** Whether there is at least one goods to publish. */
    fun hasSelectable(): Boolean = items.isNotEmpty()

    /** The goods ids, in list order. */
    fun tagIds(): List<String> = items.map { it.goodsId }

    /** The goods, in list order. */
    fun selectedItems(): List<MarketGoodsPreviewItem> = items.toList()
}
