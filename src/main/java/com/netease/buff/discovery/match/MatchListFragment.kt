/*
 * A paged match list that runs in one of three modes (today, upcoming, ended), passed in as a
 * serializable argument. The mode picks the title, empty and end texts, each row's view type, and
 * a flag in the request. While each page's response is parsed, every item gets its date's count,
 * and the first item seen for each formatted date is flagged and recorded in a map that lasts
 * across pages. In non-today modes that map is cleared on game switch, lazy init, login and reload
 * before the base class runs. After the first layout, non-today modes also overlay a footer and
 * attach a paging decoration bound to it.
 */
package com.netease.buff.discovery.match

import com.netease.buff.R
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.discovery.match.model.MatchListItem
import com.netease.buff.discovery.match.network.response.MatchListResponse
import com.netease.buff.databinding.ItemMatchDetailBinding as MatchDetailBinding
import com.netease.buff.databinding.ItemMatchListBinding as MatchListBinding
import com.netease.buff.databinding.MatchListFooterBinding
import decoration.ItemDecorationAdapter
import decoration.PagingDecoration
import app.endpoints.OkResult
import features.AppFeatureFlags
import com.netease.buff.discovery.match.model.DateFirstPosition
import app.match.mode.MatchListMode
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.discovery.match.network.request.MatchListRequest
import app.listing.router.MatchNavigator
import ui.dialog.HighlightTextFormatter
import util.inflaterOf
import extensions.show
import app.match.MatchDetailViewHolder
import app.match.MatchListViewHolder

class MatchListFragment : ListFragment() {

  companion object {

    const val ARG_MODE = "mode"

    /**
     * The mode is stored under ARG_MODE, and `mode` reads it back with requireArguments, so a
     * fragment built without this factory throws the first time `mode` is read.
     */
    fun newInstance(matchListMode: MatchListMode): MatchListFragment {
      return MatchListFragment().apply {
        arguments = bundleOf(ARG_MODE to matchListMode)
      }
    }

  }

  override val inPager: Boolean
    get() = true

  private val mode: MatchListMode by lazy { requireArguments().getSerializable(ARG_MODE) as MatchListMode }

  override val multiPage: Boolean
    get() = true

  override val monitorGameSwitch: Boolean
    get() = true

  override val fadeTopEdge: Boolean by lazy {
    mode == MatchListMode.TODAY
  }

  override val allowGoTop: Boolean
    get() = true

  override val titleTextResId: Int by lazy {
    when (mode) {
      MatchListMode.TODAY -> R.string.matchListTitleToday
      MatchListMode.UPCOMING -> R.string.matchListTitleUpcoming
      MatchListMode.ENDED -> R.string.matchListTitleEnded
    }
  }

  override val emptyTextResId: Int by lazy {
    when (mode) {
      MatchListMode.TODAY -> R.string.matchListEmptyToday
      MatchListMode.UPCOMING -> R.string.matchListEmptyEnd
      MatchListMode.ENDED -> R.string.matchListEmptyEnd
    }
  }

  override val endedTextResId: Int by lazy {
    when (mode) {
      MatchListMode.TODAY -> R.string.matchListEndToday
      MatchListMode.UPCOMING -> R.string.matchListEndEndDescription
      MatchListMode.ENDED -> R.string.matchListEndMessage
    }
  }

  override val style: ListFragment.ListStyle
    get() = ListFragment.ListStyle.LIST

  override val listDividerMargin: Int? by lazy { resources.getDimensionPixelSize(R.dimen.commonListItemPaddingLeft) }

  override val showSelectionBar: Boolean
    get() = true

  /**
   * Live matches in TODAY mode use view type 0; every other row uses type 1. The cast assumes
   * every adapter item is a MatchListItem.
   */
  override fun getAdapterItemViewType(item: Any, position: Int): Int = if ((item as MatchListItem).match.isLive && this.mode == MatchListMode.TODAY) 0 else 1

  override val basePageSize = 24

  // Position of the first item for each formatted date, kept across pages until the list is reset
  private val firstItemByDate = mutableMapOf<String, DateFirstPosition>()

  override fun onGameSwitched() {
    // The map is emptied before delegating, so the next pages start flagging dates afresh. In
    // TODAY mode the entries are kept.
    if (mode != MatchListMode.TODAY) {
      firstItemByDate.clear()
    }

    super.onGameSwitched()
  }

  override fun onLazyInit() {
    if (mode != MatchListMode.TODAY) {
      firstItemByDate.clear()
    }

    super.onLazyInit()
  }

  override fun onLoggedIn() {
    if (mode != MatchListMode.TODAY) {
      firstItemByDate.clear()
    }

    super.onLoggedIn()
  }

  override fun onPostInitialize() {
    super.onPostInitialize()

    viewRefreshView.apply {
      // The captured observer can die before pre-draw fires. In that case the listener is removed
      // from the view's current observer instead, so it runs only once.
      var viewTreeObserver = this.viewTreeObserver
      viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
          if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnPreDrawListener(this)
          } else {
            this@apply.viewTreeObserver.removeOnPreDrawListener(this)
          }

          // Non-today lists get a footer pinned to the top of the refresh view
          if (mode != MatchListMode.TODAY) {
            // The footer is inflated without a parent and added to the page root by hand below.
            val footerBinding = MatchListFooterBinding.inflate(layoutInflater, null, false)
            val footer = footerBinding.root
            // The footer's top lies at the refresh view's top, so it overlays the list rather
            // than pushing it down.
            viewListPageRoot.addView(footer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
              // Layout has finished by pre-draw, so the refresh view's top is known here.
              topMargin = viewRefreshView.top
            })
            footer.show()

            viewList.addItemDecoration(ItemDecorationAdapter(PagingDecoration(footerBinding, viewList, adapter)))
          }

          // Returning false cancels this drawing pass, the one in which the footer and decoration
          // were added.
          return false
        }
      })
    }
  }

  override fun onReload() {
    if (mode != MatchListMode.TODAY) {
      firstItemByDate.clear()
    }

    super.onReload()
  }

  override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<MatchListItem> {
    return when (viewType) {
      0 -> {
        val binding = MatchListBinding.inflate(parent.inflaterOf(), parent, false)

        // The click only opens the event detail through requireLogin. The type 1 holder below does
        // the same.
        MatchListViewHolder(binding, mode) { match ->
          AppFeatureFlags.requireLogin(activity) {
            MatchNavigator.openEventDetail(buffActivity, id = match)
          }
        }
      }

      1 -> {
        val binding = MatchDetailBinding.inflate(parent.inflaterOf(), parent, false)

        MatchDetailViewHolder(binding, mode) { match ->
          AppFeatureFlags.requireLogin(activity) {
            MatchNavigator.openEventDetail(buffActivity, id = match)
          }
        }
      }

      else -> throw IllegalStateException("unknown viewType: $viewType")
    }
  }

  override fun parseResponse(result: OkResult<*>): Pair<*, *> {
    val response = result.data as MatchListResponse

    // Example: page one holds A and B on Monday and C on Tuesday, so A and C are flagged. On page
    // two, D on Tuesday is not flagged, because Tuesday is already in the map. The stored index is
    // the position within this page, not within the whole list.
    response.page.items.forEachIndexed { index, item ->
      val date = HighlightTextFormatter.formatDate(item.match.startTime * 1000)
      // This is null when the response has no count entry for that date.
      val dateCount = response.page.dateCounts.firstOrNull { it.date == date }

      item.dateCount = dateCount

      if (firstItemByDate[date] == null) {
        item.isFirstOfDay = true
        firstItemByDate[date] = DateFirstPosition(index, item.match.startTime)
      }
    }

    return super.parseResponse(result)
  }

  /**
   * The fourth argument is true for the upcoming and ended modes and false for today. The last
   * argument passes the mode's value.
   */
  override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any {
    return MatchListRequest(
      startPage,
      pageSize,
      PersistentConfig.currentGame(),
      mode != MatchListMode.TODAY,
      mode.value
    ).seed()
  }

}
