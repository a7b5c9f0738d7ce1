package com.netease.buff.usershow.publish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.databinding.ItemSelectedGoodsBinding
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.usershow.network.response.UserShowCategoriesResponse
import extensions.loadImage
import extensions.onClick
import extensions.toLaunchable
import util.layoutInflater

/**
 * The goods of a user show filed by category (game [game]): one row per category with the goods
 * picked for it, then the goods picked outside the categories and a row to add one. A category row
 * opens the goods picker locked to the category's filter (request code 2, the category id as hash
 * key; "unlimited" clears it); the other rows open it unfiltered (request code 3, the row's
 * position in the free list as hash key). [goodsId] names the goods the show was started for.
 */
class UserShowPublishPresenter(private val game: String, private val goodsId: String?) : RecyclerView.Adapter<UserShowPublishPresenter.RowHolder>() {

    private val categories = mutableListOf<UserShowCategoriesResponse.Category>()
    private val byCategory = linkedMapOf<String, MarketGoods>()
    private val freeGoods = mutableListOf<MarketGoods>()

    inner class RowHolder(private val binding: ItemSelectedGoodsBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.onClick {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@onClick
                val context = binding.root.context
                val category = categories.getOrNull(position)
                if (category != null) {
                    UserShowPickerActivity.launch(
                        context.toLaunchable(), game, category.displayName, showUnlimited = true, filterMode = true,
                        filterLocked = true, filterKey = category.key, filterValue = category.value, hashKey = category.id, requestCode = 2
                    )
                } else {
                    UserShowPickerActivity.launch(
                        context.toLaunchable(), game, context.getString(R.string.userShowPublish_pick_goods), showUnlimited = false,
                        filterMode = false, hashKey = (position - categories.size).toString(), requestCode = 3
                    )
                }
            }
        }

        fun bind(position: Int) {
            val category = categories.getOrNull(position)
            val goods = if (category != null) byCategory[category.id] else freeGoods.getOrNull(position - categories.size)
            if (goods != null) {
                binding.goodsIcon.loadImage(goods.goodsInfo.iconUrl, goods.game)
            } else {
                binding.goodsIcon.setImageDrawable(null)
            }
            binding.goodsName.text = when {
                category != null && goods != null -> "${category.displayName}: ${goods.name}"
                category != null -> category.displayName
                goods != null -> goods.name
                else -> binding.root.context.getString(R.string.userShowPublish_add_goods)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(ItemSelectedGoodsBinding.inflate(parent.layoutInflater, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) = holder.bind(position)

    /** The category rows, the free goods and the row to add one. */
    override fun getItemCount(): Int = categories.size + freeGoods.size + 1

    fun setCategories(items: List<UserShowCategoriesResponse.Category>) {
        categories.clear()
        categories.addAll(items)
        notifyDataSetChanged()
    }

    /** Picks [goods] for the category [categoryId]; null clears it. */
    fun setGoodsFor(categoryId: String, goods: MarketGoods?) {
        if (goods == null) byCategory.remove(categoryId) else byCategory[categoryId] = goods
    }

    /** The goods picked per category, by category id. */
    fun goodsByCategory(): Map<String, MarketGoods> = byCategory

    /** The goods picked outside the categories. */
    fun goodsList(): List<MarketGoods> = freeGoods

    /** How many goods are picked in all. */
    fun selectedCount(): Int = byCategory.size + freeGoods.size

    fun addGoods(goods: MarketGoods) {
        freeGoods.add(goods)
    }

    fun replaceGoods(index: Int, goods: MarketGoods) {
        freeGoods[index] = goods
    }

    /** The category of the goods the show was started for when it is picked, else the first category with goods. */
    fun selectedCategoryId(): String? =
        byCategory.entries.firstOrNull { it.value.id == goodsId }?.key ?: byCategory.keys.firstOrNull()

    /** The ids of all picked goods: by category in category order, then the free ones. */
    fun goodsIds(): List<String> =
        categories.mapNotNull { byCategory[it.id]?.id } + freeGoods.map { it.id }
}
