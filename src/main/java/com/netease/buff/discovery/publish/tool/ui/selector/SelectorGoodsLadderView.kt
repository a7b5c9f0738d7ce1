package com.netease.buff.discovery.publish.tool.ui.selector

import android.content.Context
import android.util.AttributeSet
import app.discovery.model.GoodsPreviewItem
import app.discovery.ui.SelectedGoodsAdapter
import com.netease.buff.widget.view.SelectorLadderView

/**
 * The row of picked items at the bottom of a picker: [maxCount] slots, filled in order, and a
 * counter ("picked/max") that opens the detail of the picked items.
 */
class SelectorGoodsLadderView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, private val maxCount: Int) : SelectorLadderView(context, attrs, defStyleAttr) {

    private val adapter = SelectedGoodsAdapter(binding.gallery, galleryLayoutManager, maxCount) { view ->
        galleryClickListener?.onClick(view)
    }

    init {
        binding.gallery.adapter = adapter
        updateCounter()
    }

    private fun updateCounter() {
        binding.counter.text = "${adapter.itemsData.size}/$maxCount"
    }

    /** Shows [items] as the picked ones. */
    fun setItems(items: List<GoodsPreviewItem>) {
        adapter.setItems(items)
        updateCounter()
    }

    /** Adds [item] at [index] (null: at the end). */
    fun addItem(item: GoodsPreviewItem, index: Int? = null) {
        adapter.addItem(item, index)
        updateCounter()
    }

    /** Removes the item of [id]. */
    fun removeItem(id: String) {
        adapter.removeItemById(id)
        updateCounter()
    }
}
