package com.netease.buff.tradeUpContract.ui.detail

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import helpers.GridLayouts

/**
 * The grid of a contract's detail list: goods cells take one column each, title and header rows
 * the whole width.
 */
class BrameDorContractDetailLayoutManager(
    context: Context,
    spanCount: Int = GridLayouts.columnCount(context, true),
    adapter: ContractDetailAdapter
) : GridLayoutManager(context, spanCount) {

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == 1) 1 else spanCount
        }
    }
}
