/*
 * Shows an event's statistics under three top tabs (player, team, map), each with its own category
 * list and a ranked list of rows for the chosen category. onViewCreated calls loadData, which
 * fetches the stats off the UI thread and hands the result to populate. populate starts two
 * collectors. The tabState collector picks the category map for the tab and resets categoryState.
 * The categoryState collector fills the row list and repaints the category list. Both view holders
 * read tabState and categoryState while binding, so these flows decide highlighting, whether the
 * rank shows, and the logo layout.
 */
package com.netease.buff.discovery.match.event

import adapter.BaseListAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.setPadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.discovery.match.res.MatchResIdsColor
import com.netease.buff.discovery.match.res.MatchResIdsDrawable
import com.netease.buff.discovery.match.res.MatchResIdsString
import com.netease.buff.discovery.match.network.response.EventStatsResponse
import com.netease.buff.databinding.FragmentEventStatsBinding
import com.netease.buff.databinding.ItemStatRowBinding
import com.netease.buff.databinding.ItemStatTabBinding
import kotlinx.coroutines.flow.MutableStateFlow
import requests.EventStatsRequest
import app.endpoints.OkResult
import span.DrawableSpan
import stats.SortType as StatCategory
import stats.StatsItem as StatRow
import stats.StatsType as StatsTab
import stats.labelRes
import extensions.asyncOnWorkers
import extensions.appendSpanned
import util.dpToPx
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.loadImage
import extensions.resolveColor
import utils.resolveDrawable
import extensions.resolveString
import utils.setOnDebouncedClick
import extensions.show

class EventStatsFragment : BaseFragment() {

    companion object {
        /**
         * Used as the initial tabState value, and assigned again at the end of populate.
         */
        private val DEFAULT_TAB = StatsTab.PLAYER

        /**
         * requireNotNull throws IllegalArgumentException when arguments are null, and a missing
         * "id" entry throws the same exception type.
         */
        private fun Bundle?.requireEventId() = requireNotNull(this, { "arguments should not be null" })
            .getString("id") ?: throw IllegalArgumentException("event id should not be null")

        /**
         * Stores the id under the "id" key that requireEventId reads back.
         */
        fun newInstance(id: String) = EventStatsFragment().apply { arguments = bundleOf("id" to id) }
    }

    private lateinit var binding: FragmentEventStatsBinding
    /**
     * Lazy, so arguments are read only on first use in loadData, after the fragment has been
     * created with newInstance.
     */
    private val eventId by lazy { arguments.requireEventId() }

    /**
     * A StateFlow drops a value equal to the current one. Tapping the tab that is already selected
     * does not re-emit.
     */
    private val tabState = MutableStateFlow(DEFAULT_TAB)
    /**
     * Stays null until a tab with at least one category is shown. Choosing the same category again
     * emits nothing.
     */
    private val categoryState = MutableStateFlow<StatCategory?>(null)

    private val tabAdapter by lazy {
        object : BaseListAdapter<StatCategory>() {

            override fun createViewHolder(view: View): BaseListAdapter.ViewHolder<StatCategory> =
                    TabViewHolder(ItemStatTabBinding.bind(view))

            /**
             * Every position returns the same value, so all items share one view type.
             */
            override fun getItemViewType(pos: Int) = MatchResIdsString.statTabItem
        }
    }

    private val categoryAdapter by lazy {
        object : BaseListAdapter<StatRow>() {

            override fun createViewHolder(view: View): BaseListAdapter.ViewHolder<StatRow> =
                    StatRowViewHolder(ItemStatRowBinding.bind(view))

            override fun getItemViewType(pos: Int) = MatchResIdsString.statRowItem
        }
    }

    inner class TabViewHolder(val binding: ItemStatTabBinding) : BaseListAdapter.ViewHolder<StatCategory>(binding.root) {

        /**
         * Highlighting compares against categoryState when the item is bound. After the category
         * changes, the tab list must be rebound to move the highlight.
         */
        override fun bind(pos: Int, data: StatCategory) {
            binding.root.text = resolveString(data.labelRes())
            if (categoryState.value == data) {
                binding.root.setBackgroundColor(resolveColor(MatchResIdsColor.selectedBackground))
                binding.root.setTextColor(resolveColor(MatchResIdsColor.selectedText))
            } else {
                binding.root.background = null
                binding.root.setTextColor(resolveColor(MatchResIdsColor.unselectedText))
            }
            // The categoryState collector in populate reacts to this assignment.
            binding.root.setOnDebouncedClick { categoryState.value = data }
        }
    }

    inner class StatRowViewHolder(val binding: ItemStatRowBinding) : BaseListAdapter.ViewHolder<StatRow>(binding.root) {

        /**
         * Holders are recycled, so every branch below sets both visibility and text, and both logo
         * width and margin. Otherwise values from the previous row would stay.
         */
        override fun bind(pos: Int, data: StatRow) {
            binding.statName.text = data.name
            binding.statValue.text = data.value
            // Clips the logo image to the outline of the background set below.
            binding.logo.clipToOutline = true
            // TOP_WIN_TEAM rows hide the rank. Other categories show icons for positions 0 to 2
            // and plain numbers after that. For example, pos 3 shows "4".
            if (categoryState.value == StatCategory.ForMap.TOP_WIN_TEAM) {
                binding.ranking.hide()
            } else {
                binding.ranking.show()
                // the first three rows show an icon instead of the rank number
                binding.ranking.text = when (pos) {
                    // A plain space, then a space whose glyph is replaced by the rank drawable.
                    0 -> SpannableStringBuilder().apply {
                        appendSpanned(" ")
                        appendSpanned(" ", DrawableSpan(getDrawableCompat(MatchResIdsDrawable.rankFirst)))
                    }
                    1 -> SpannableStringBuilder().apply {
                        appendSpanned(" ")
                        appendSpanned(" ", DrawableSpan(getDrawableCompat(MatchResIdsDrawable.rankSecond)))
                    }
                    2 -> SpannableStringBuilder().apply {
                        appendSpanned(" ")
                        appendSpanned(" ", DrawableSpan(getDrawableCompat(MatchResIdsDrawable.rankThird)))
                    }
                    else -> (pos + 1).toString()
                }
            }
            // The params object is changed in place and then assigned back to the logo, so the new
            // width and margin take effect.
            val params = binding.logo.layoutParams as ConstraintLayout.LayoutParams
            // Map logos are 48dp wide and stretched with FIT_XY. Only TOP_WIN_TEAM, where the rank
            // is hidden, gets an 8dp start margin.
            if (tabState.value == StatsTab.MAP) {
                binding.logo.setPadding(0)
                params.width = resources.dpToPx(48)
                if (categoryState.value == StatCategory.ForMap.TOP_WIN_TEAM) {
                    params.marginStart = resources.dpToPx(8)
                } else {
                    params.marginStart = 0
                }
                binding.logo.layoutParams = params
                binding.logo.setBackgroundResource(MatchResIdsDrawable.mapLogoBackground)
                binding.logo.loadImage(
                        data.imageUrl,
                        placeholder = binding.root.resolveDrawable(MatchResIdsDrawable.mapLogoPlaceholder),
                        scaleType = ImageView.ScaleType.FIT_XY
                )
            } else {
                // Team logos get 4dp padding and player logos none. Both are 24dp wide and
                // circle-cropped.
                if (tabState.value == StatsTab.TEAM) {
                    binding.logo.setPadding(resources.dpToPx(4))
                } else {
                    binding.logo.setPadding(resources.dpToPx(0))
                }
                params.width = resources.dpToPx(24)
                params.marginStart = 0
                binding.logo.layoutParams = params
                binding.logo.setBackgroundResource(MatchResIdsDrawable.logoBackground)
                binding.logo.loadImage(
                        data.imageUrl,
                        placeholder = binding.root.resolveDrawable(MatchResIdsDrawable.logoPlaceholder),
                        circleCrop = true
                )
            }
        }
    }

    /**
     * Shows the loading state and runs the request on a worker. On OkResult it hides loading and
     * populates the views. On MessageResult it shows the failure message, and the retry listener
     * calls this method again.
     */
    private fun loadData() {
        launchOnUI {
            binding.statusLayout.showLoading()
            val r = asyncOnWorkers { EventStatsRequest(eventId).seed() }.await()
            when (r) {
                is OkResult -> {
                    binding.statusLayout.hideLoading()
                    populate(r.data.data)
                }
                is MessageResult -> binding.statusLayout.setFailed(r.message)
            }
        }
    }

    /**
     * Sets the lateinit binding, so no other method may touch binding before this runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FragmentEventStatsBinding.inflate(inflater).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.statusLayout.setOnRetryListener { loadData() }

        loadData()
    }

    /**
     * categoryStats is a local shared by both collectors. The tab collector writes it before
     * setting categoryState, so the category collector always reads the current tab's map.
     */
    private fun populate(data: EventStatsResponse.Data) {
        var categoryStats= emptyMap<StatCategory, List<StatRow>>()
        launchOnUI {
            // A StateFlow delivers its current value to a new collector first, so this block runs
            // once for the tab already held in tabState.
            tabState.collect { tab ->
                categoryStats = data.statsByType[tab].orEmpty()
                selectTab(tab)
                // When the tab has no categories, the list area is hidden and categoryState is
                // left unchanged.
                if (categoryStats.isEmpty()) {
                    binding.emptyView.show()
                    binding.statsGroup.hide()
                } else {
                    binding.emptyView.hide()
                    binding.statsGroup.show()
                    // The layout manager and adapter are attached only once. Later emissions just
                    // submit new data.
                    if (binding.tabRecycler.adapter == null) {
                        binding.tabRecycler.layoutManager = LinearLayoutManager(context)
                        binding.tabRecycler.adapter = tabAdapter
                    }
                    tabAdapter.submit(categoryStats.keys.toList())
                    binding.tabTitle.text = getString(tab.labelRes())
                    // Safe to call because this branch runs only when the map is non-empty. The
                    // first key depends on the iteration order of the map that statsByType
                    // returns.
                    categoryState.value = categoryStats.keys.first()
                    binding.tabRecycler.scrollToPosition(0)
                }
            }
        }
        launchOnUI {
            categoryState.collect { category ->
                if (categoryStats.isEmpty()) {
                    return@collect
                }
                if (binding.statRecycler.adapter == null) {
                    binding.statRecycler.layoutManager = LinearLayoutManager(context)
                    binding.statRecycler.adapter = categoryAdapter
                }
                // A null or unknown category gives an empty list.
                categoryAdapter.submit(categoryStats[category].orEmpty())
                binding.statRecycler.scrollToPosition(0)
                // A null category leaves the previous title in place.
                category?.labelRes()?.let { binding.categoryTitle.text = getString(it) }
                // Rebinds the tab items so TabViewHolder moves the highlight to the new category.
                binding.tabRecycler.adapter?.notifyDataSetChanged()
            }
        }
        binding.statTabContainer.show()
        binding.statTabContainer.clipToOutline = true
        binding.playerTab.setOnDebouncedClick { tabState.value = StatsTab.PLAYER }
        binding.teamTab.setOnDebouncedClick { tabState.value = StatsTab.TEAM }
        binding.mapTab.setOnDebouncedClick { tabState.value = StatsTab.MAP }
        // tabState already holds DEFAULT_TAB unless a tab was tapped, and an equal value does not
        // emit. The collector above has already handled the current tab.
        tabState.value = DEFAULT_TAB
    }

    /**
     * Exactly one of the three header tabs ends up selected.
     */
    private fun selectTab(tab: StatsTab) {
        when (tab) {
            StatsTab.PLAYER -> {
                setTabSelected(binding.playerTab, true)
                setTabSelected(binding.mapTab, false)
                setTabSelected(binding.teamTab, false)
            }
            StatsTab.MAP -> {
                setTabSelected(binding.playerTab, false)
                setTabSelected(binding.mapTab, true)
                setTabSelected(binding.teamTab, false)
            }
            StatsTab.TEAM -> {
                setTabSelected(binding.playerTab, false)
                setTabSelected(binding.mapTab, false)
                setTabSelected(binding.teamTab, true)
            }
        }
    }

    /**
     * Uses the same colors as TabViewHolder. The selected tab is also bold.
     */
    private fun setTabSelected(textView: TextView, selected: Boolean) {
        if (selected) {
            textView.setBackgroundColor(getColorCompat(MatchResIdsColor.selectedBackground))
            textView.setTextColor(getColorCompat(MatchResIdsColor.selectedText))
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            textView.background = null
            textView.setTextColor(getColorCompat(MatchResIdsColor.unselectedText))
            textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }


}
