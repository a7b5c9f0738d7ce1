/*
 * RecyclerView holder for shelf items whose reload callback does nothing.
 */
package com.netease.buff.store.shelf

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingLifecycle

class ShelfItemViewHolder(view: View): RecyclerView.ViewHolder(view), PagingLifecycle {
    override fun onReload2() { }
}
