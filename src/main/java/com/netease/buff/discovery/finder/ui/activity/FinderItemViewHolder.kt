/*
 * Wraps a banner pager and pauses its auto-scroll while hidden, resuming it when shown. The
 * paging-lifecycle callbacks `onShow` and `onHide` forward to the banner's visibility callbacks,
 * so both routes end in the same pause or resume.
 */
package com.netease.buff.discovery.finder.ui.activity

import androidx.recyclerview.widget.RecyclerView
import banner.BannerPagerAdapter
import app.paging.PagingLifecycle
import app.banner.BannerView

class FinderItemViewHolder(val view: BannerPagerAdapter) : RecyclerView.ViewHolder(view), PagingLifecycle, BannerView.VisibilityAware {
    override fun onShow() {
        super.onShow()
        onShown()
    }

    override fun onHide() {
        super.onHide()
        onHidden()
    }

    override fun onHidden() {
        view.pauseAutoScroll()
    }

    override fun onShown() {
        view.resumeAutoScroll()
    }

    /**
     * Reloading does nothing here.
     */
    override fun onReload2() {}
}
