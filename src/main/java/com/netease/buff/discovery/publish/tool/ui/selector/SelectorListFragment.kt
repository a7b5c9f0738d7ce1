/*
 * Base activity that shows a vertical grid list with a title bar and a done button from
 * SelectorListBinding, and leaves the adapter to subclasses through createAdapter. onCreate
 * inflates the binding and installs the adapter, the grid layout and the side padding. It then
 * attaches an ItemTouchHelper whose callback reports drag states to dragListener, which enlarges
 * and fades the item being dragged.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.discovery.ui.SellOrderAdapter
import util.GridSpans
import app.market.itemswitch.ItemTouchCallback
import app.paging.UniqueIdProvider
import util.ViewUtils
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.SelectorListBinding

abstract class SelectorListFragment<ITEM : UniqueIdProvider, VH : RecyclerView.ViewHolder> : BuffActivity() {

    companion object {

    }

    private lateinit var binding: SelectorListBinding

    abstract fun createAdapter(): SellOrderAdapter<ITEM, VH>

    /**
     * This getter and getListView read the lateinit binding, so they work only after onCreate has
     * run.
     */
    fun getDoneButton() = binding.done

    fun getListView() = binding.list

    /**
     * Computed once on first use; later layout changes do not update it.
     */
    private val gridSpan: Int by lazy { GridSpans.spanCount(activity, true) }

    val padding: Int by lazy { ViewUtils.dpToPx(resources, 7) }

    val layoutManager by lazy {
        GridLayoutManager(activity, gridSpan, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Every item takes one span, so each row holds gridSpan items.
                override fun getSpanSize(position: Int): Int = 1
            }
        }
    }

    fun setTitleText(text: String) {
        binding.titleBar.setTitle(text)
    }

    /**
     * Holds the enlarged view so that the next state change can restore it.
     */
    private var draggedView: View? = null

    // Enlarges and fades the dragged item, restoring the previous one when the drag state changes.
    val dragListener: (RecyclerView.ViewHolder?, Int) -> Unit by lazy {
        { viewHolder, actionState ->
            draggedView?.run {
                scaleX = 1.0f
                scaleY = 1.0f
                alpha = 1.0f
                draggedView = null
            }
            // When a drag starts, the item grows to 1.1 scale at 0.8 alpha; an idle state, or a
            // null holder, only restores the previous view.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                draggedView = viewHolder.itemView.apply {
                    scaleX = 1.1f
                    scaleY = 1.1f
                    alpha = 0.8f
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectorListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.list.adapter = createAdapter()
        binding.list.layoutManager = layoutManager
        binding.list.setPadding(padding, 0, padding, 0)

        // The callback receives every drag state change and passes it to dragListener.
        val callback = ItemTouchCallback(createAdapter(), dragListener)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.list)
    }
}
