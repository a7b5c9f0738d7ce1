/*
 * Shows the current game's market tabs in a grid, where a tap picks a tab and closes the screen
 * and a long press enters an edit mode for dragging tabs into a new order. Startup closes at once
 * for any game other than "csgo". Otherwise it shows loading and runs the home page request, then
 * builds the list on success or shows the failure message with a retry on failure. The new order
 * is saved when editing ends, from the confirm button or back, and again in finish, which also
 * sends a filter event naming the tab to select. selectedPosition, hasChanged and draggedView
 * carry state between these paths.
 */
package com.netease.buff.market.activity.market.tabManage

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.MarketTabItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.TabManageBinding
import display.ScreenUtils
import app.endpoints.OkResult
import app.market.filter.MarketTabs
import markettabs.FilterEvents
import app.market.itemswitch.ItemTouchCallback
import kotlinx.coroutines.Job
import app.market.request.HomePageRequest
import app.resources.DimenRes
import com.netease.buff.R
import util.CoroutineLauncher
import util.DimensionUtils
import util.ViewUtils
import util.dimenPx

class TabManageActivity : BuffActivity() {

    companion object {
        private const val ARG_INIT_TAB_ID = "ARG_INT_TAB_ID"

        /**
         * A null initTabId is stored as a null extra, so the lookup in indexOfInitTab then matches
         * no tab and falls back to index 0.
         */
        fun createIntent(context: Context, initTabId: String?): Intent {
            return Intent(context, TabManageActivity::class.java).apply {
                putExtra(ARG_INIT_TAB_ID, initTabId)
            }
        }

        fun launchFrom(launchable: ActivityLaunchable, initTabId: String?, requestCode: Int?) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, initTabId), requestCode)
        }
    }

    override val pvTitleRes = R.string.layout_tab_manage_v3

    private lateinit var binding: TabManageBinding

    private var adapter: MarketTabAdapter? = null

    /**
     * Set only by saveTabs once it persists a new order and never cleared, so a later notifying
     * save still reports a change even if nothing moved since.
     */
    private var hasChanged = false

    private val initTabId: String? by lazy { getIntent().getStringExtra(ARG_INIT_TAB_ID) }

    private val paddingPx by lazy { dimenPx(DimenRes.listPadding) }

    private val padding: Int get() = paddingPx

    /**
     * Stays -1 until a tab is clicked; after that the clicked position overrides the initTabId
     * lookup.
     */
    private var selectedPosition = -1

    /**
     * Holds the container raised when a drag starts, so its elevation can be put back once the
     * drag state returns to idle.
     */
    private var draggedView: View? = null

    // 使用 home/page 接口获取当前 Tab
    private fun fetchHomePageCurrentTab(onFail: (String) -> Unit, onSucceed: () -> Unit): Job {
        // The request runs in an inner async that the outer coroutine awaits; OkResult calls
        // onSucceed, MessageResult passes its message to onFail, and any other result calls
        // neither.
        return CoroutineLauncher.launch(this) {
            val result = CoroutineLauncher.async(this) {
                HomePageRequest(PersistentConfig.currentGame, resources).call()
            }.await()
            when (result) {
                is OkResult -> onSucceed()

                is MessageResult -> onFail(result.message)
            }
        }
    }

    /**
     * Example: tabs [a, b, c] with initTabId "b" give 1, an unknown id gives -1 coerced to 0, and
     * a click at position 2 makes the result 2 whatever the id.
     */
    private fun indexOfInitTab(tabList: List<MarketTabItem>): Int {
        var index = tabList.indexOfFirst { it.id == initTabId }
        index = index.coerceAtLeast(0)

        if (selectedPosition != -1) index = selectedPosition

        return index
    }

    /**
     * Example: a title 100px wide at density 2 gives a container of 100 + 68 = 168px; with 20px
     * spacing and a 1080px screen, (1080 - 20) / (168 + 20) = 5 by integer division. Very wide
     * titles still yield 1.
     */
    private fun calculateColumnCount(maxText: String): Int {
        val spacingPx = DimensionUtils.roundToPx(ViewUtils.dpToPxFloat(resources, 10f))
        val textSizePx = resources.getDimension(DimenRes.tabTextSize)
        val textWidth = DimensionUtils.roundToPx(Paint(Paint.ANTI_ALIAS_FLAG).apply { this.textSize = textSizePx }.measureText(maxText))
        val containerWidth = textWidth + ViewUtils.dpToPx(resources, 34)
        val screenWidth = ScreenUtils.getScreenWidth(this@TabManageActivity) - spacingPx
        val calculatedValue = (screenWidth / (containerWidth + spacingPx)).coerceAtLeast(1)
        return calculatedValue.coerceAtLeast(1)
    }

    fun bindList() {
        binding.stateView.showContent()
        ViewUtils.show(binding.list)
        ViewUtils.show(binding.hint)
        val currentGame = PersistentConfig.currentGame
        val tabList = MarketTabs.getTabs(currentGame, resources).toMutableList()

        // Only the filtered tabs set the column count, while the adapter below gets the full
        // tabList.
        val expandedTabList = MarketTabAdapter.filterNonHomepageTabs(tabList)

        val columnCountList = mutableListOf<Int>()
        expandedTabList.forEachIndexed { _, tab ->
            val maxColumnCount = if(tab.name.isNotBlank()) calculateColumnCount(tab.name) else null
            if (maxColumnCount != null) columnCountList.add(maxColumnCount)
        }
        // The widest non-blank title, which gives the smallest count, sets the column count; with
        // no such title the grid has one column.
        val columnCount = columnCountList.minOrNull() ?: 1

        val adapter = MarketTabAdapter(tabList)
        this.adapter = adapter
        adapter.setListener(object : MarketTabAdapter.TabActionListener {
            override fun onTabClick(position: Int) {
                selectedPosition = position
                finish()
            }

            // A long press only switches edit mode on; it never turns it off.
            override fun onTabLongPress(position: Int): Boolean {
                if (!adapter.isEditable()) {
                    adapter.setEditable(!adapter.isEditable())
                    updateConfirmButton(adapter.isEditable())
                }
                return false
            }
        })
        updateConfirmButton(adapter.isEditable())
        binding.editConfirmButton.setText(getString(R.string.ok))
        // While editing, a click saves without notifying and leaves edit mode; otherwise it only
        // enters edit mode.
        ViewUtils.setDebouncedClick(binding.editConfirmButton) {
            if (adapter.isEditable()) {
                saveTabs(notify = false)
            }
            adapter.setEditable(!adapter.isEditable())
            updateConfirmButton(adapter.isEditable())
        }

        val touchCallback = ItemTouchCallback(adapter) { viewHolder, actionState ->
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                val vh = viewHolder as? MarketTabAdapter.TabViewHolder
                val container = vh?.binding?.container
                if (container != null) {
                    draggedView = container
                    container.elevation = container.resources.getDimension(DimenRes.dragElevation)
                }
            } else {
                draggedView?.let { view ->
                    view.elevation = view.resources.getDimension(DimenRes.restElevation)
                }
                draggedView = null
            }
        }

        // Only the first call installs the adapter, layout manager, padding and touch helper; a
        // later call, such as after a retry, keeps what the list already has.
        if (binding.list.adapter == null) {
            binding.list.adapter = adapter
            binding.list.layoutManager = GridLayoutManager(this@TabManageActivity, columnCount, GridLayoutManager.VERTICAL, false)
            binding.list.setHasFixedSize(true)
            binding.list.setPadding(padding, 0, padding, 0)
            val itemTouchHelper = ItemTouchHelper(touchCallback)
            itemTouchHelper.attachToRecyclerView(binding.list)
        }
    }

    private fun saveTabs(notify: Boolean) {
        // Compares the adapter's order with the stored order index by index. Example: stored [a,
        // b, c] against [a, c, b] differ at index 1, so the whole list is persisted once. An
        // adapter list longer than the stored one also counts as a difference, since getOrNull
        // yields null there.
        val adapter = binding.list.adapter as? MarketTabAdapter ?: return
        val currentGame = PersistentConfig.currentGame
        val tabList = MarketTabs.getTabs(currentGame, resources)

        val tabIds = adapter.buildFullTabList()
        // Persist once, as soon as the order differs from the stored one
        for ((index, tab) in tabIds.withIndex()) {
            if (tabList.getOrNull(index)?.id != tab.id) {
                MarketTabs.persistTabs(
                    game = PersistentConfig.currentGame,
                    list = adapter.buildFullTabList()
                )

                PersistentConfig.marketTabManualSort = true
                hasChanged = true

                break
            }
        }
        // After a change the selected index is looked up in the new order and is sent only when an
        // initial tab id was given; without a change it is looked up in the stored order.
        if (notify) {
            if (hasChanged) {
                if (!initTabId.isNullOrBlank()) {
                    FilterEvents.notifyTabsChanged(indexOfInitTab(tabIds))
                }
            } else {
                FilterEvents.notifySelectTab(indexOfInitTab(tabList)) // 恢复原来的点击 tab 索引
            }
        }
    }

    private fun updateConfirmButton(movable: Boolean) {
        binding.editConfirmButton.setText(if (movable) getString(R.string.complete) else getString(R.string.ok))
    }

    /**
     * Every exit, whether from a tab click or back, saves with notification before closing.
     */
    override fun finish() {
        saveTabs(true)
        super.finish()
    }

    fun init() {
        if (PersistentConfig.currentGame != "csgo") {
            this@TabManageActivity.finish()
            return
        }
        binding.stateView.showLoading()
        // The retry listener repeats the same request with the same callbacks as the first attempt
        // below.
        binding.stateView.setOnRetryListener {
            fetchHomePageCurrentTab({
                binding.stateView.setFailed(it)
            }, {
                bindList()
            })
        }
        fetchHomePageCurrentTab({
            binding.stateView.setFailed(it)
        }, {
            bindList()
        })
    }

    /**
     * In edit mode, back leaves edit mode and saves silently instead of closing the screen.
     */
    override fun onBackPressed() {
        if (adapter?.isEditable() == true) {
            adapter?.setEditable(!adapter!!.isEditable())
            updateConfirmButton(adapter!!.isEditable())
            saveTabs(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before init, which touches binding.stateView right away.
        binding = TabManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }
}
