package com.netease.buff.listing.creation.ui

import android.os.Handler
import android.os.SystemClock
import sellingview.PriceRefreshHolder

// Re-posts itself until the item at the position is laid out and visible, or the deadline passes.
internal class RefreshVisibleItemRunnable(
    private val deadline: Long,
    private val activity: SellingActivity,
    private val position: Int,
    private val handler: Handler
) : Runnable {
    override fun run() {
        // Checked first so the retry loop stops once the deadline passes, even if the item never
        // gets a holder.
        if (SystemClock.elapsedRealtime() > deadline) {
            return
        }
        val recyclerView = activity.binding.recyclerView
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        val layoutManager = activity.layoutManager

        // Re-posts this same runnable while no holder is bound or position falls outside
        // layoutManager.findFirstVisibleItemPosition() to findLastVisibleItemPosition().
        if (holder == null || position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition()) {
            handler.post(this)
        } else {
            (holder as? PriceRefreshHolder)?.refreshPrice()
        }
    }
}
