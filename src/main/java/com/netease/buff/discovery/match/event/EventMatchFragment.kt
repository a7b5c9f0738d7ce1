/*
 * Shows an event's matches as one vertical list grouped by day, with a horizontal strip of day
 * chips placed in the search-bar slot. parseResponse walks each response and records, per
 * formatted day, the row index of that day's first match. That index drives sync in both
 * directions: tapping a chip smooth-scrolls the list to that row, and scrolling the list
 * smooth-scrolls the strip and highlights the chip for the day at the top. A sticky day header is
 * added once, on the first pre-draw after layout, over the top of the refresh view.
 */
package com.netease.buff.discovery.match.event

import util.ViewUtils
import extensions.hide
import util.layoutInflater
import extensions.show
import decoration.SpacingDecoration
import app.endpoints.OkResult
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.ui2.SpeedControlledScroller
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.discovery.match.res.MatchResIdsColor
import com.netease.buff.discovery.match.res.MatchResIdsString
import com.netease.buff.discovery.match.res.MatchResIdsStyle
import com.netease.buff.discovery.match.model.MatchListItem
import com.netease.buff.discovery.match.network.response.MatchListResponse
import com.netease.buff.databinding.MatchDateHeaderBinding
import com.netease.buff.databinding.MatchListItemBinding
import holders.DateItemHolder
import holders.MatchListItemViewHolder
import com.netease.buff.discovery.match.model.DateFirstPosition
import com.netease.buff.discovery.match.network.request.MatchListRequest
import ui.dialog.HighlightTextFormatter
import ui.dialog.SelectionAdapter
import sticky.DateHeaderBinder
import sticky.StickyHeaderDecoration

class EventMatchFragment : ListFragment() {

    companion object {

        /**
         * Stores the event id under the "id" key, which id reads back lazily. If the fragment is
         * created without arguments, the first read of id throws from requireArguments.
         */
        fun newInstance(id: String): EventMatchFragment {
            return EventMatchFragment().apply {
                arguments = bundleOf(
                    "id" to id
                )
            }
        }
    }

    override val style: ListStyle
        get() = ListStyle.LIST

    override val multiPage: Boolean
        get() = true

    override val emptyTextResId: Int
        get() = MatchResIdsStyle.emptyTextResId

    override val endedTextResId: Int
        get() = MatchResIdsStyle.endedTextResId

    override val titleTextResId: Int
        get() = MatchResIdsStyle.titleTextResId

    override val hasSearchBar: Boolean
        get() = true

    override var hasNavBar: Boolean = false

    override val inPager: Boolean
        get() = true

    /**
     * getString yields null when the key is absent, and that null is passed as eventId in
     * performRequest.
     */
    private val id: String? by lazy {
        requireArguments().getString("id")
    }

    // Scrolls the match list to the first match of a selected date
    private val itemAdapter by lazy {
        // One instance serves every chip tap; the tap handler sets targetPosition before each
        // startSmoothScroll. SNAP_TO_START lands the target row at the list's top rather than
        // merely making it visible.
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }

    /**
     * Built lazily on first use in initSearchBar or parseResponse. It starts hidden until
     * parseResponse finds at least one day.
     */
    private val dateListView: RecyclerView by lazy {
        RecyclerView(activity).apply {
            val paint = ViewUtils.createPaint(this, ViewUtils.colorOf(view = this, id = MatchResIdsColor.dateBackground)).also {
                it.isAntiAlias = true
            }
            // Replaces the default smooth scroll with SpeedControlledScroller, so the strip scroll
            // requested from onScrolled goes through it.
            layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
                    startSmoothScroll(SpeedControlledScroller(this@apply.context).apply {
                        targetPosition = position
                    })
                }
            }
            // Adds 12dp of vertical padding and keeps the existing horizontal padding.
            setPadding(paddingLeft, ViewUtils.dpToPx(resources, 12), paddingRight, ViewUtils.dpToPx(resources, 12))
            addItemDecoration(SpacingDecoration(right = ViewUtils.dpToPx(resources, 8), left = 0, bottom = ViewUtils.dpToPx(resources, 4), start = ViewUtils.dpToPx(resources, 4)))
            // Draws a rounded background behind the chip for the day shown at the top of the match
            // list. It takes the first visible row, then the last day whose first row is at or
            // before it. That day's index in dateItems equals the chip's adapter position, because
            // the chip items are built from dateItems in the same order.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    val firstVisibleIndex = (viewList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val index = dateItems.indexOfLast {
                        it.position <= firstVisibleIndex
                    }
                    if (childCount > 0 && index >= 0) {
                        // Skips drawing when the chip has no attached holder, for example when it
                        // is scrolled out of the strip.
                        val child = findViewHolderForAdapterPosition(index)?.itemView ?: return
                        // A zero width means the chip has not been measured yet, so there is no
                        // rectangle to draw.
                        if (child.width == 0) {
                            return
                        }
                        // This runs in onDraw, so the highlight lies beneath the chip views. Both
                        // corner radii are 2dp.
                        c.drawRoundRect(
                            child.left.toFloat(),
                            child.top.toFloat(),
                            child.right.toFloat(),
                            child.bottom.toFloat(),
                            ViewUtils.dpToPxFloat(resources, 2f),
                            ViewUtils.dpToPxFloat(resources, 2f),
                            paint
                        )
                    }
                    super.onDraw(c, parent, state)
                }
            })
            hide()
        }
    }

    private val dateAdapter by lazy {
        object : SelectionAdapter<Long>() {

            override fun createHolder(view: View): ViewHolderFactory<Long> {
                val textView = view as TextView
                // The holder reports the tapped chip's position. Positions outside the current
                // dateItems, such as -1, do nothing.
                return DateItemHolder(textView) { position ->
                    if (position >= 0 && position < dateItems.size) {
                        // Maps the chip index to the row of that day's first match. With first
                        // positions 0, 5 and 9, chip 1 scrolls the list to row 5.
                        itemAdapter.targetPosition =
                            dateItems[position].position
                        viewList.layoutManager?.startSmoothScroll(itemAdapter)
                    }
                }
            }

            /**
             * Every chip uses the same view type.
             */
            override fun getItemViewType(position: Int): Int {
                return MatchResIdsString.dateItemViewType
            }
        }
    }

    /**
     * Keyed by the formatted day string. mutableMapOf keeps insertion order, so days stay in the
     * order of their first match in the response, and chip positions line up with those indices.
     */
    private val dateItemIndex: MutableMap<String, DateFirstPosition> = mutableMapOf()

    /**
     * Returns a fresh copy of the map values, in insertion order, on each read.
     */
    private val dateItems: List<DateFirstPosition> get() = dateItemIndex.values.toList()

    /**
     * Replaces whatever the container held with the date strip.
     */
    override fun initSearchBar() {
        viewSearchBarContainer.show()
        viewSearchBarContainer.removeAllViews()
        viewSearchBarContainer.addView(dateListView)
    }

    override fun onPostInitialize() {
        // Set before super.onPostInitialize runs, so the zero delay is already in place during the
        // base setup.
        adapter.scrollDelayMs = 0L
        super.onPostInitialize()
        // The header is added in a one-shot pre-draw listener because its top margin comes from
        // viewRefreshView.top, which has a real value only after layout.
        viewRefreshView.let { toolbar ->
            toolbar.viewTreeObserver.let { vto ->
                vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        toolbar.viewTreeObserver
                        // The observer captured at registration may have died and been replaced.
                        // In that case the listener is removed from the current observer so it
                        // does not run again.
                        if (vto.isAlive) {
                            vto.removeOnPreDrawListener(this)
                        } else {
                            toolbar.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        val headViewBinding = MatchDateHeaderBinding.inflate(layoutInflater, null, false)
                        val headView = headViewBinding.root
                        // The header's top lies at the refresh view's top, so it overlays the list.
                        viewListPageRoot.addView(headView, FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { topMargin = viewRefreshView.top })
                        viewListPageRoot.clipChildren = true
                        // The header is added in a hidden state.
                        headView.hide()
                        headViewBinding.title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        // DateHeaderBinder receives the header binding, the list and the list
                        // adapter, and is wrapped in StickyHeaderDecoration on the match list.
                        viewList.addItemDecoration(
                            StickyHeaderDecoration(
                                DateHeaderBinder(
                                    headViewBinding,
                                    viewList,
                                    adapter
                                )
                            )
                        )
                        // Returning false cancels this draw pass, so the next frame is drawn with
                        // the new header and decoration in place.
                        return false
                    }
                })
            }
        }
        // Keeps the date strip in step with the list while the list scrolls.
        viewList.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisibleIndex = (viewList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Picks the last date whose first row is at or before the first visible row. With
                // first positions 0, 5, 9 and first visible row 6, indexOfLast gives 1 and the
                // strip scrolls to date 1. When no date starts at or before that row, indexOfLast
                // gives -1 and the strip is not scrolled.
                val index = dateItems.indexOfLast {
                    it.position <= firstVisibleIndex
                }
                if (index < dateItems.size && index >= 0) {
                    // stopScroll ends any strip scroll still running, so each list movement
                    // retargets the strip rather than stacking scrolls. The invalidate call
                    // redraws the highlight decoration for the new day even when the strip does
                    // not need to move.
                    dateListView.stopScroll()
                    dateListView.layoutManager?.smoothScrollToPosition(dateListView, RecyclerView.State(), index)
                    dateListView.invalidate()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The container is hidden here; initSearchBar shows it again, holding the date strip.
        viewSearchBarContainer.hide()
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The day index is rebuilt from scratch for each response.
        dateItemIndex.clear()
        (result.data as MatchListResponse).data.items.forEachIndexed { index, item ->
            val date = HighlightTextFormatter.formatDate(item.match.startTime * 1000)
            // Set to the dateCounts entry whose date equals this day's string, or null when none
            // matches.
            item.dateCount = (result.data as MatchListResponse).data.dateCounts.find {
                it.date == date
            }
            // Only the first item of each day is flagged and recorded. For items on days A, A, B,
            // the index becomes A at 0 and B at 2, and items 0 and 2 get isFirstOfDay. A later A
            // item after B would join day A without being flagged.
            if (dateItemIndex[date] == null) {
                item.isFirstOfDay = true
                dateItemIndex[date] = DateFirstPosition(index, item.match.startTime)
            }
        }
        // The adapter is attached only once; later responses just replace its items.
        if (dateListView.adapter == null) {
            dateListView.adapter = dateAdapter
        }
        // Each chip carries the start time of its day's first match.
        dateAdapter.items = dateItems.map { it.timestamp }
        if (dateItems.isEmpty()) {
            dateListView.hide()
        } else {
            dateListView.show()
        }
        // The base class receives the same result after the day data has been set on the items.
        return super.parseResponse(result)
    }

    /**
     * startPage, pageSize and force are ignored. Each call builds the same request: this event's
     * id, the current game from PersistentConfig, and initDate set.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<MatchListResponse> {
        return MatchListRequest(
            eventId = id,
            game = PersistentConfig.currentGame,
            initDate = true
        ).execute()
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): PagingViewHolder<MatchListItem> {
        // Every row uses the same layout regardless of viewType.
        return MatchListItemBinding.inflate(parent.layoutInflater, parent, false).let {
            MatchListItemViewHolder(it)
        }
    }
}
