package com.netease.buff.tradeUpContract.ui.view

import android.content.Context
import android.util.AttributeSet
import app.discovery.model.GoodsPreviewItem
import app.discovery.ui.SelectedGoodsAdapter
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.widget.view.SelectorLadderView
import selling.LocalSellingType

/**
 * The bar of a trade-up list: the ingredients of the contract being edited in its ten slots and a
 * counter ("picked/10") that opens the contract.
 */
class LadderTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SelectorLadderView(context, attrs, defStyleAttr) {

    private val cart = mutableListOf<CustomizeGoods>()

    private val adapter = SelectedGoodsAdapter(binding.gallery, galleryLayoutManager, MAX_COUNT) { view ->
        galleryClickListener?.onClick(view)
    }

    init {
        binding.gallery.adapter = adapter
        show()
    }

    /** Shows [cartList] as the ingredients; [isExpanded] is whether the bar shows expanded. */
    @Suppress("UNUSED_PARAMETER")
    fun update(cartList: MutableList<CustomizeGoods>, isExpanded: Boolean) = refresh(cartList)

    fun addGoods(goods: CustomizeGoods) {
        cart.add(goods)
        show()
    }

    fun refresh(goodsList: List<CustomizeGoods>) {
        cart.clear()
        cart.addAll(goodsList)
        show()
    }

    fun replaceGoods(initPos: Int, goods: CustomizeGoods) {
        if (initPos in cart.indices) cart[initPos] = goods
        show()
    }

    private fun show() {
        adapter.setItems(cart.map { GoodsPreviewItem(it.id, "csgo", it.name, it.iconUrl.orEmpty(), LocalSellingType.SELL) })
        binding.counter.text = "${cart.size}/$MAX_COUNT"
    }

    companion object {
        private const val MAX_COUNT = 10
    }
}
