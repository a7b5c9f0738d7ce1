package com.netease.buff.inventory.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingLifecycle

/**
 * onShow and onHide only run the PagingLifecycle defaults, and reloading does nothing.
 */
class InventoryViewHolder(view: View): RecyclerView.ViewHolder(view), PagingLifecycle {
    override fun onShow() {
        super.onShow()
    }

    override fun onHide() {
        super.onHide()
    }

    override fun onReload2() {}
}
