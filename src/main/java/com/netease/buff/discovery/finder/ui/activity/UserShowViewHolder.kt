/*
 * Binds a banner row from a finder list item and ties its auto-scroll to attachment: attaching
 * resumes it and detaching pauses it, through the same onShown and onHidden that visibility checks
 * call.
 */
package com.netease.buff.discovery.finder.ui.activity

import banner.UserShowBannerAdapter
import ext.setGone
import extensions.setVisible
import com.netease.buff.discovery.finder.model.FinderItemType
import com.netease.buff.discovery.finder.model.FinderListItem
import app.paging.PagingViewHolder
import app.banner.BannerView

/**
 * Banner row. It implements VisibilityAware so a visibility check can start and stop auto-scroll.
 */
internal class UserShowViewHolder(
  private val view: UserShowBannerAdapter,
) : PagingViewHolder<FinderListItem>(view), BannerView.VisibilityAware {
  override fun onAttach() {
    super.onAttach()

    onShown()
  }

  override fun bind(dataPosition: Int, item: FinderListItem) {
    val data = item.finderItem

    // Shows the banner only for USER_SHOW items with at least one user show, and feeds it
    // bannerData rather than userShows itself.
    if (data.type == FinderItemType.USER_SHOW && data.userShows.isNotEmpty()) {
      view.setVisible()

      view.setData(data.bannerData)
    } else {
      view.setGone()
    }
  }

  override fun onDetach() {
    super.onDetach()

    onHidden()
  }

  override fun onShown() {
    view.resumeAutoScroll()
  }

  override fun onHidden() {
    view.pauseAutoScroll()
  }
}
