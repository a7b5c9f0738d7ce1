/*
 * Lets the user pick esports items for a market filter, built on the shared tagged-item picker
 * base. A caller hands over the starting page info and a result callback through the companion's
 * fields, then starts the activity, and init takes both. Picking a tab replaces the item list
 * fragment with the one for the matching group. Choosing an item goes through
 * ESportsItemPickerController, which checks whether the item may be chosen, keeps the chosen set
 * and also serves as the adapter of the selected-items list. On confirm, page info built by the
 * controller goes to the callback, then the activity finishes.
 */
package com.netease.buff.market.filters.ui.esports

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import app.drawable2.ShadowDrawable
import listener.ClickListener
import com.netease.buff.market.search.model.ESportsGroup as ESportsItemGroup
import com.netease.buff.R
import app.userinfo.config.UserInfoConfig
import extensions.resolveColor
import extensions.resolveDimen
import extensions.childAt
import extensions.loadImage
import androidx.core.view.postDelayed
import extensions.onClick
import extensions.shake
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.filters.ui.FilterTabItemView
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemPickerBaseActivity
import com.netease.buff.market.search.filter.ESportsFilterPageInfo
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.ESportsItem
import com.netease.buff.market.search.model.TaggedItemCategoryGroup
import com.netease.buff.market.search.model.TaggedItemCategoryGroup.TaggedItemCategory
import com.netease.ps.sparrow.activity.ActivityLaunchable

class ESportsItemPickerActivity : TaggedItemPickerBaseActivity<ESportsItem>() {

    companion object Launcher {

        /**
         * Kept in the companion, so it outlives any single activity instance; launch sets it, and
         * init reads it and clears it, so each launch's data is consumed by at most one init.
         */
        private var pendingCallback: ((ESportsFilterPageInfo) -> Unit)? = null

        private var pendingInitData: ESportsFilterPageInfo? = null

        /**
         * Only the game id and tab group travel as string extras; the page info and callback
         * travel through the companion fields instead.
         */
        fun createIntent(context: Context, gameId: String, group: String) =
            Intent(context, ESportsItemPickerActivity::class.java).apply {
                putExtra("game", gameId)
                putExtra("group", group)
            }

        /**
         * The fields are set before the activity starts because init reads them; a second launch
         * before init runs overwrites the first launch's data and callback.
         */
        fun launch(launchable: ActivityLaunchable, gameId: String, group: String, initData: ESportsFilterPageInfo,
                   callback: (ESportsFilterPageInfo) -> Unit, requestCode: Int? = null) {
            pendingInitData = initData
            pendingCallback = callback
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, gameId, group), requestCode)
        }

    }

    override val pvTitleRes = R.string.csgo1_filter_4
    /**
     * Read with !!, so an intent lacking the extra throws on first access; createIntent always
     * puts both extras.
     */
    override val searchGame by lazy { intent.getStringExtra("game")!! }

    private val group by lazy { intent.getStringExtra("group")!! }

    override val summaryTemplateRes = R.string.filter_csgo1_title
    override val columnCount = 3

    /**
     * Reads initPageInfo, so it must not be used before init assigns it, or the lateinit access
     * throws.
     */
    override val maxChosenCount: Int get() = initPageInfo.wrapper.config.maxSectionNum

    /**
     * Built lazily, on first use, which comes in init after initPageInfo is set; the callback
     * refreshes the summary count whenever the controller reports a choice.
     */
    private val pickerController: ESportsItemPickerController by lazy {
        ESportsItemPickerController(activity, initPageInfo, object : ESportsItemPickerController.PickerCallback {
            override fun onPageLoaded(pageInfo: ESportsFilterPageInfo) {}

            override fun onItemChosen(data: ESportsItem, group: ESportsItemGroup) {
                updateSelectedSummary(chosenCount = pickerController.chosenCount())
            }

        }, false)
    }

    override fun getSearchHistory(): List<String> = UserInfoConfig.searchHistory.load(searchGame)

    override fun saveSearchHistory(history: List<String>) {
        UserInfoConfig.searchHistory.save(searchGame, history)
    }

    override lateinit var tagFilterGroup: TaggedItemCategoryGroup

    private lateinit var initPageInfo: ESportsFilterPageInfo

    private lateinit var callback: (ESportsFilterPageInfo) -> Unit

    /**
     * Set once a result has been delivered, so a repeated confirm neither calls the callback again
     * nor finishes again.
     */
    private var resultSent = false

    /**
     * Items without an icon URL fall back to a fixed placeholder image.
     */
    override fun loadItemImage(animatorView: ImageView, item: ESportsItem) {
        animatorView.loadImage(
            item.iconUrl ?: "https://files.example/market/file/5b7139046f0494ef9148bd79iTIe3bQO",
            crossFade = false, centerCrop = false
        )
    }

    /**
     * Only sets the tab's text (display name, else name) and its selected state. A tab's key falls
     * back to the group key, and the tab counts as selected when both key and value match the
     * current selection; onTabSelected reuses this to mark the new tab.
     */
    override fun onTabLongPressed(category: TaggedItemCategory, view: FilterTabItemView) {
        view.setText(category.displayName ?: category.name)
        view.isSelected = (category.key ?: tagFilterGroup.key) == selectedKey && category.value == selectedValue
    }

    /**
     * Handles selection from the item list.
     * Validates the choice with [pickerController]; a rejected choice shakes the selection views,
     * otherwise the item is animated, recorded and the selection UI is updated.
     */
    fun onItemSelected(item: ESportsItem, group: ESportsItemGroup, triggeringView: View) {
        // A rejected choice returns before anything changes, so the chosen set and the summary
        // stay as they were.
        if (!pickerController.canChoose(activity, item, group)) {
            selectedIcon.shake()
            chosenCountView.shake()
            return
        }
        // The animation starts from the tapped view before the controller records the item.
        animateItemToSelected(item, triggeringView)
        pickerController.choose(item, group)
        updateSelectedSummary(item, pickerController.chosenCount())
        // After the first setup this returns at once, since the adapter is already set.
        setupRecyclerView()
    }

    override fun onItemPicked(item: ESportsItem, triggeringView: View) {}

    /**
     * Only controls display / animation, then delegates data operations to [pickerController].
     */
    override fun scheduleRefresh() {
        // The panel is hidden first. The chosen set is cleared 200 ms later and the summary is
        // redrawn 100 ms after that, so the count changes about 300 ms after the tap.
        hideSelectedContainer()
        selectedContainer.postDelayed(200L) {
            pickerController.clearChosen()
            selectedContainer.postDelayed(100L) {
                updateSelectedSummary(chosenCount = pickerController.chosenCount())
            }
        }
    }

    override fun onConfirmSelection() {
        // Checked before the callback runs; the flag is set later in the same call, so any later
        // call returns here.
        if (resultSent) return
        callback.invoke(pickerController.buildPageInfo())
        setResult(Activity.RESULT_OK)
        finish()
        resultSent = true
    }

    override fun loadItemIcon(item: ESportsItem) {
        selectedIcon.loadImage(
            item.iconUrl ?: "https://files.example/market/file/5b7139046f0494ef9148bd79iTIe3bQO",
            crossFade = false, centerCrop = false
        )
    }

    /**
     * Looks up the value under the tab group's key and maps it to an ESportsItemGroup. A missing
     * key or an unmatched value leaves the current list fragment in place.
     */
    override fun applyFilterSelection(filters: Map<String, String>) {
        (filters[tagFilterGroup.key])?.let { filterValue ->
            ESportsItemGroup.values().find { it.value == filterValue }?.let { key ->
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.items, ESportsItemPickerListFragment.newInstance(key))
                transaction.commit()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupRecyclerView() {
        // The adapter check makes this setup run once; later calls from onItemSelected return
        // here.
        if (selectedItems.adapter != null) return

        selectedItems.adapter = pickerController
        selectedItems.layoutManager = LinearLayoutManager(activity)

        selectedContainer.background = ShadowDrawable(
            resolveColor(R.color.selected_panel_background),
            resolveDimen(R.dimen.selected_panel_shadow_radius),
            false, true
        )

        // The panel consumes every touch so none reach the views beneath it. The mask hides the
        // panel on touch down and also consumes the event.
        selectedContainer.setOnTouchListener { _, _ -> true }
        selectedContainerMask.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> hideSelectedContainer()
            }
            true
        }
        selectedContainerClear.onClick {
            scheduleRefresh()
        }
    }

    override fun init() {
        // The launch data is handed over through the companion; without it the picker
        // cannot work, so it is closed instead.
        val group = FilterHelper.getTaggedItemCategoryGroup(searchGame)
        // The pending fields are read and then cleared before the checks, so a failed init leaves
        // no stale data for a later launch.
        val initData = pendingInitData
        val resultCallback = pendingCallback
        pendingInitData = null
        pendingCallback = null
        if (group == null || resultCallback == null || initData == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        // Each choice set is rebuilt as a new set, so choosing here does not change the caller's
        // sets. The esportsItems values are the same objects as in initData.
        this.initPageInfo = ESportsFilterPageInfo(initData.id, initData.wrapper)
        initData.esportsItems.forEach { (key, value) ->
            this.initPageInfo.esportsItems[key] = value
        }
        initData.choicesByFilterKey.forEach { (key, value) ->
            this.initPageInfo.choicesByFilterKey[key] = mutableSetOf<Choice>().apply {
                value.forEach {
                    add(it)
                }
            }
        }
        // These must be assigned before setupTabs and before any tab click, since onTabSelected
        // and onTabLongPressed read tagFilterGroup.
        this.callback = resultCallback
        this.tagFilterGroup = group
        setupTabs()
        updateSelectedSummary(chosenCount = pickerController.chosenCount())
        setupRecyclerView()
        val vto = tabs.viewTreeObserver
        // One-shot listener. Once the tabs are about to draw, it clicks the tab whose value
        // matches the launch group, or the first tab if none matches. It removes itself through
        // the captured observer while that is alive, else through the current one. Returning false
        // cancels this one draw pass.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (vto.isAlive) {
                    vto.removeOnPreDrawListener(this)
                } else {
                    tabs.viewTreeObserver.removeOnPreDrawListener(this)
                }
                val index = tagFilterGroup.categories.indexOfFirst { it.value == this@ESportsItemPickerActivity.group }
                if (index == -1) {
                    tabs.childAt(0).callOnClick()
                } else {
                    tabs.childAt(index).callOnClick()
                }
                return false
            }
        })
        textSearchEdit.hint = getString(R.string.filter_esports_manual_item_search_hint)
        bindSearchListeners()
        // dismissTransientUi gets the first chance to close transient UI; the activity cancels and
        // finishes only when that reports nothing was closed.
        toolbar.setOnDrawerClickListener {
            if (!dismissTransientUi()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        selectedHeaderHint.text = ""
    }

    /** Searches the items of the open tab's group. */
    override fun createSearchFragment(text: String): BaseFragment =
        ESportsItemPickerListFragment.newInstance(ESportsItemGroup.values().find { it.value == selectedValue } ?: ESportsItemGroup.PRO_PLAYER, text)

    override fun onTabSelected(category: TaggedItemCategory, view: FilterTabItemView) {
        val key = category.key ?: tagFilterGroup.key
        val value = category.value
        // Re-selecting the current tab returns early, so its list fragment is not replaced again.
        if (key == selectedKey && value == selectedValue) return
        selectedKey = key
        selectedValue = value
        // Clears every tab's selected flag before onTabLongPressed marks the new tab.
        tabs.children.forEach {
            if (it.isSelected) {
                it.isSelected = false
            }
        }
        onTabLongPressed(category, view)
        // A null category value is passed on as an empty string.
        applyFilterSelection(mapOf(key to (value ?: "")))
    }

}
