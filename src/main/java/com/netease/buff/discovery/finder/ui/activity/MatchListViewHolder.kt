/*
 * Renders a horizontally scrolling strip of matches inside one finder list row. bind hands the
 * matches to a lazily created MatchListAdapter, then either restores the position and offset the
 * scroll listener captured or jumps to a live, upcoming or last match. The saved values belong to
 * this holder, not to the item, so they persist across rebinds until the next scroll event
 * replaces them.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.discovery.match.model.Match
import com.netease.buff.databinding.ItemMatchListBinding
import util.dpToPx
import ext.setGone
import extensions.setVisible
import com.netease.buff.discovery.finder.model.FinderListItem
import app.match.mode.MatchStatus
import app.paging.PagingViewHolder

internal class MatchListViewHolder(private val binding: ItemMatchListBinding, contract: MatchListAdapter.Callback) : PagingViewHolder<FinderListItem>(binding.root) {
  /**
   * -1 means nothing has been captured yet, which sends the first bind to the default scroll
   * target.
   */
  private var savedPosition = -1
  private var savedOffset = 0

  private val layoutManager by lazy {
    LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
  }

  private val adapter by lazy {
    MatchListAdapter(contract)
  }

  init {
    // Keep the position and offset of the leading child so a rebind restores the scroll.
    binding.matchList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        val linearLayoutManager = binding.matchList.layoutManager as LinearLayoutManager
        val view = linearLayoutManager.getChildAt(0) ?: return
        // The start margin is subtracted so scrollToPositionWithOffset puts the child back where
        // it was: left 30px with marginStart 12px saves an offset of 18.
        savedOffset = view.left - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0)
        savedPosition = linearLayoutManager.getPosition(view)
      }
    })
  }

  // First live match, else first upcoming match, else the last match.
  private fun findScrollTarget(matchList: List<Match>): Int {
    // Returns -1 only for an empty list. The result indexes matchList, so statuses [ended,
    // upcoming, live] give 2 and [ended, ended] give 1.
    if (matchList.isEmpty()) return -1
    val liveIndex = matchList.indexOfFirst { it.status == MatchStatus.LIVE.value }

    if (liveIndex != -1) return liveIndex

    val upcomingIndex = matchList.indexOfFirst { it.status == MatchStatus.UPCOMING.value }

    if (upcomingIndex != -1) return upcomingIndex

    return matchList.size - 1
  }

  override fun bind(dataPosition: Int, item: FinderListItem) {
    if (item.finderItem.matches.isEmpty()) {
      binding.matchList.setGone()
    } else {
      binding.matchList.setVisible()

      // The lazy adapter and layout manager are attached only once, so later binds reuse them and
      // just replace the data.
      if (binding.matchList.adapter == null) binding.matchList.adapter = adapter
      if (binding.matchList.layoutManager == null) binding.matchList.layoutManager = layoutManager
      (binding.matchList.adapter as MatchListAdapter).updateMatches(item.finderItem.matches)

      val adapterItemCount = adapter.itemCount
      val position = savedPosition

      // A saved position is reused only while it is inside the new item count, so a shorter list
      // falls back to the default target.
      if (position >= 0 && position < adapterItemCount) {
        layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset)
      } else {
        // Adds one to turn the match index into an adapter position, then scrolls so the target
        // starts 8dp in.
        val scrollTarget = findScrollTarget(item.finderItem.matches) + 1
        if (scrollTarget == -1) return
        layoutManager.scrollToPositionWithOffset(scrollTarget, binding.root.context.resources.dpToPx(8))
      }
    }
  }
}
