package com.netease.buff.tradeUpContract.ui.selector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bramedor.selector.CustomizeGoodsHolder
import bramedor.contract.BrameDorContractState
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.widget.view.EditableAssetView
import util.dpToPx

/**
 * The user's own goods as a page of the contract's goods selection: the goods the user defined for
 * contracts of the current float mode ([BrameDorContractState.loadCustomizeGoodsList]) as
 * [CustomizeGoodsHolder] cards, and last the entry that defines another. A tap adds a goods to the
 * contract; a long tap switches editing, where a tap changes a goods and its remove button drops it.
 */
class TradeUpContractSelectorFragment : BaseFragment() {

    /** The cards shown: the user's goods, then the customize entry. */
    val adapter = CustomizeGoodsAdapter()

    private var editing = false

    fun isEditing(): Boolean = editing

    fun setEditing(editing: Boolean) {
        this.editing = editing
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@TradeUpContractSelectorFragment.adapter
        }

    /** The list is read again each time the page shows, so that goods defined or changed meanwhile show. */
    override fun onResume() {
        super.onResume()
        adapter.setItems(BrameDorContractState.loadCustomizeGoodsList(BrameDorContractState.floatMode) + CustomizeGoods.createPlaceholder())
    }

    inner class CustomizeGoodsAdapter : RecyclerView.Adapter<CustomizeGoodsHolder>() {

        private val items = mutableListOf<CustomizeGoods>()

        fun items(): List<CustomizeGoods> = items

        fun setItems(goods: List<CustomizeGoods>) {
            items.clear()
            items.addAll(goods)
            notifyDataSetChanged()
        }

        /** Drops the goods whose [CustomizeGoods.uniqueId] is [key]; an unknown key changes nothing. */
        fun removeItem(key: String) {
            val index = items.indexOfFirst { it.uniqueId == key }
            if (index >= 0) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomizeGoodsHolder =
            CustomizeGoodsHolder(EditableAssetView(parent.context).apply { assetView = AssetView(parent.context, null, parent.resources.dpToPx(100)) },
                this@TradeUpContractSelectorFragment)

        override fun onBindViewHolder(holder: CustomizeGoodsHolder, position: Int) = holder.render(position, items[position])
    }
}
