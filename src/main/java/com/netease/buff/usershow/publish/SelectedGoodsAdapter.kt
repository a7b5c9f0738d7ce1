package com.netease.buff.usershow.publish

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.databinding.ItemSelectedGoodsBinding
import com.netease.buff.market.model.MarketGoods
import extensions.loadImage
import extensions.onClick
import extensions.toLaunchable
import util.layoutInflater

/**
 * The goods picked for a user show, shown from [goods] (the screen's own list), and a last row to
 * add one. Tapping a row opens the goods picker (request code 2) with the row's position as the
 * hash key: the picked goods replace that row, or are added from the last row. The goods the screen
 * was opened for ([initialGoods]) stay in place.
 */
class SelectedGoodsAdapter(
    private val goods: MutableList<MarketGoods>,
    private val initialGoods: MarketGoods?,
    private val gameId: String
) : RecyclerView.Adapter<SelectedGoodsAdapter.GoodsViewHolder>() {

    inner class GoodsViewHolder(private val binding: ItemSelectedGoodsBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.onClick {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@onClick
                if (position < goods.size && goods[position].id == initialGoods?.id) return@onClick
                val context = binding.root.context
                UserShowPickerActivity.launch(
                    context.toLaunchable(), gameId, context.getString(R.string.userShowPublish_pick_goods),
                    showUnlimited = false, filterMode = false, hashKey = position.toString(), requestCode = 2
                )
            }
        }

        fun bind(position: Int) {
            val item = goods.getOrNull(position)
            if (item == null) {
                binding.goodsIcon.setImageDrawable(null)
                binding.goodsName.setText(R.string.userShowPublish_add_goods)
            } else {
                binding.goodsIcon.loadImage(item.goodsInfo.iconUrl, item.game)
                binding.goodsName.text = item.name
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder =
        GoodsViewHolder(ItemSelectedGoodsBinding.inflate(parent.layoutInflater, parent, false))

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) = holder.bind(position)

    /** The goods and the row to add one. */
    override fun getItemCount(): Int = goods.size + 1

    /** Shows the list again after it was changed. */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh() = notifyDataSetChanged()
}
