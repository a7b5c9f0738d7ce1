/*
 * Runs a patch picker on top of the tagged-item picker base, where the user can choose up to three
 * patches for one game. launch() keeps the result callback in a companion field and starts the
 * activity with the game id and any preselected patches as JSON extras. init() takes that callback
 * and the game's patch category group, and ends the activity as cancelled if either one is
 * missing. Tab and filter changes reload a single list fragment through showFragmentWithFilters(),
 * and picked items go into SelectedPatchAdapter. onConfirmSelection() passes the adapter's list to
 * the callback, saves it and finishes with RESULT_OK.
 */
package com.netease.buff.market.filters.ui.patch

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.R
import com.netease.buff.market.filters.ui.FilterTabItemView
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemFilter
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemPickerBaseActivity
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemPickerListFragment
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.market.search.model.TaggedItemCategoryGroup
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Types
import app.userinfo.config.UserInfoConfig
import app.drawable2.ShadowDrawable
import ui.dialog.FormEncoder
import listener.ClickListener
import utils.click
import utils.getAttrColor
import extensions.resolveDimen
import extensions.childAt
import extensions.runDelayed
import extensions.shake

class PatchPickerActivity : TaggedItemPickerBaseActivity<TaggedItem> () {

    companion object Launcher {

        /**
         * The fragment lazy looks this tag up before it creates a new list fragment.
         */
        private val FRAGMENT_TAG = TaggedItemPickerListFragment::class.java.canonicalName

        /**
         * Encodes with the same List<TaggedItem> parameterized type that the selectedPatches lazy
         * uses to decode.
         */
        fun encodeSelected(selectedPatches: List<TaggedItem>): String {
            val type = Types.newParameterizedType(List::class.java, TaggedItem::class.java)
            return FormEncoder.toJson(selectedPatches, type)
        }

        /**
         * "p" is only added for a non-empty list, so a null or empty selection reaches the
         * activity as a missing extra. "g" is always set, which the !! in gameId depends on.
         */
        fun createIntent(context: Context, gameId: String, selectedPatches: List<TaggedItem>?): Intent {
            val intent = Intent(context, PatchPickerActivity::class.java)
            if (!selectedPatches.isNullOrEmpty()) {
                intent.putExtra("p", encodeSelected(selectedPatches))
            }
            intent.putExtra("g", gameId)
            return intent
        }

        /**
         * The callback is not put in the Intent; it waits in pendingCallback until init() of the
         * started activity takes and clears it. A second launch before then replaces the first
         * callback.
         */
        fun launch(launchable: ActivityLaunchable, gameId: String, selectedPatches: List<TaggedItem>?, callback : (List<TaggedItem>) -> Unit, requestCode: Int? = null) {
            pendingCallback = callback
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, gameId, selectedPatches), requestCode)
        }

        // Handed over from launch() to the started activity, which takes it in init().
        private var pendingCallback: ((List<TaggedItem>) -> Unit)? = null
    }

    /**
     * Throws if the activity is started without the "g" extra; createIntent() always sets it.
     */
    private val gameId: String by lazy { intent.getStringExtra("g")!! }
    /**
     * Checked in onItemPicked(); it agrees with the three slots hard-coded in
     * SelectedPatchAdapter.
     */
    override val maxChosenCount: Int  = 3
    override val summaryTemplateRes: Int = R.string.filters_layout_summary_patch
    override val pvTitleRes: Int = R.string.filters_buyOrder_editor_usePatch_orderPatch

    /**
     * Null when no "p" extra was sent; the adapter then starts empty.
     */
    private val selectedPatches by lazy {
        intent.getStringExtra("p")?.let {
            @Suppress("UNCHECKED_CAST")
            (FormEncoder.fromJson(it, Types.newParameterizedType(List::class.java, TaggedItem::class.java)) as List<TaggedItem>?)
        }
    }

    /**
     * Reuses a fragment already registered under FRAGMENT_TAG, otherwise builds one for gameId's
     * category.
     */
    private val fragment by lazy { supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) ?: TaggedItemPickerListFragment.newInstanceWithCategoryTag(gameId) }

    /**
     * Seeds the adapter with the decoded preselection. onSelectionChanged is ignored, a tap on a
     * slot's hint hides the selected panel, and onAddClick, which fires after a clear tap,
     * refreshes the summary count.
     */
    private val adapter: SelectedPatchAdapter by lazy { SelectedPatchAdapter(selectedItems, selectedPatches,
        object : SelectedPatchAdapter.PatchSelectionContract{
            override fun onSelectionChanged(selectedPatches: List<TaggedItem>) {
            }

            override fun onSelectionConfirmed(selectedPatches: List<TaggedItem>) {
                hideSelectedContainer()
            }

            override fun onAddClick(pos: Int) {
                updateSelectedSummary(items = adapter.getSelectedPatches())
            }
        }
    ) }

    /**
     * Set only in init() when a pending callback exists; otherwise the activity finishes before
     * anything reads it.
     */
    private lateinit var callback : (List<TaggedItem>) -> Unit
    override lateinit var tagFilterGroup: TaggedItemCategoryGroup

    /**
     * Renders a tab: the text is displayName or else name, and it is marked selected when its
     * resolved key and value match the current selection. onTabSelected() calls it for the newly
     * chosen tab.
     */
    override fun onTabLongPressed(category: TaggedItemCategoryGroup.TaggedItemCategory, view: FilterTabItemView) {
        val catName = category.displayName ?: category.name
        val catKey = category.key ?: tagFilterGroup.key
        view.setText(catName)
        val catValue = category.value
        view.isSelected = catKey == selectedKey && catValue == selectedValue
    }

    /**
     * The callback receives the adapter's live list, and the same list is then saved. The result
     * Intent carries only an empty bundle, so callers get the picks through the callback.
     */
    override fun onConfirmSelection() {
        val bundle = Bundle()
        callback.invoke(adapter.getSelectedPatches())
        UserInfoConfig.saveSelectedPatches(adapter.getSelectedPatches())
        val intent = Intent().apply {
            putExtras(bundle)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    override val searchGame: String
        get() = gameId


    /**
     * Searches the same game with the typed text and the "patch" tag name.
     */
    override fun createSearchFragment(text: String): TaggedItemPickerListFragment {
        return TaggedItemPickerListFragment.newInstance(searchGame, mapOf("search" to text, "tag_name" to "patch"))
    }

    /**
     * Applies the filters to the same fragment instance before replacing it into R.id.items, so
     * one fragment serves every tab and filter change.
     */
    fun showFragmentWithFilters(filters: Map<String, String>) {
        supportFragmentManager.beginTransaction().apply {
            (fragment as TaggedItemPickerListFragment).applyFilters(filters)
            replace(R.id.items, fragment)
        }.commit()    }

    /**
     * The null-adapter check makes this setup run once, although init() and every pick call it.
     * The container swallows touches so they never reach the mask, a touch-down on the mask hides
     * the panel, and the clear button empties the list.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupRecycler() {
        if (selectedItems.adapter == null) {
            selectedItems.adapter = adapter
            selectedItems.layoutManager = LinearLayoutManager(activity)
            selectedContainer.background = ShadowDrawable(
                getAttrColor(this, R.attr.colorCardBackground),
                resolveDimen(R.dimen.panel_shadow_radius),
                false,
                true
            )
            selectedHeaderHint.text = getString(R.string.gotItems_selectedItemsHint)
            selectedContainer.setOnTouchListener { _, _ -> true }
            selectedContainerMask.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    hideSelectedContainer()
                }
                true
            }
            selectedContainerClear.click {
                openPickerDelayed()
            }
        }
    }


    /**
     * The pending callback is cleared at once so it cannot leak to a later launch. Both it and the
     * patch category group must be present, or the result is cancelled.
     */
    override fun init() {
        val tagFilterGroup = FilterHelper.getPatchCategoryGroup(searchGame)
        val callback = pendingCallback
        pendingCallback = null
        if (tagFilterGroup != null && callback != null) {
            this.callback = callback
            this.tagFilterGroup = tagFilterGroup
        } else {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        setupTabs()
        // Shows the preselected count before any tab loads.
        updateSelectedSummary(items = adapter.getSelectedPatches())
        setupRecycler()

        // Selects the first tab once the tabs are about to be drawn.
        val view: View = tabs
        val viewTreeObserver = view.viewTreeObserver
        // Runs once: the listener removes itself and clicks the first tab, which leads to
        // onTabSelected(). Returning false skips drawing that frame.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                }
                tabs.childAt(0).callOnClick()
                return false
            }
        })

        bindSearchListeners()

        // A drawer tap first closes any transient UI; only when nothing was closed does it cancel
        // and finish.
        toolbar.setOnDrawerClickListener {
            if (!dismissTransientUi()) {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * With three patches already chosen, a fourth pick only shakes the count views and the list
     * stays at three. Otherwise the item is animated, added and counted, and setupRecycler() does
     * nothing after its first run.
     */
    override fun onItemPicked(item: TaggedItem, triggeringView: View) {
        if (adapter.getSelectedPatches().size >= maxChosenCount) {
            selectedIcon.shake()
            chosenCountView.shake()
            return
        }
        animateItemToSelected(item, triggeringView)
        adapter.addPatch(item)
        updateSelectedSummary(item, adapter.getSelectedPatches())
        setupRecycler()
    }

    /**
     * Hides the panel first, clears the patches 200 ms later, then refreshes the summary 100 ms
     * after that, about 300 ms after the tap.
     */
    fun openPickerDelayed() {
        hideSelectedContainer()
        selectedContainer.runDelayed(200L) {
            adapter.clearPatches()
            selectedContainer.runDelayed(100L) {
                updateSelectedSummary(items = adapter.getSelectedPatches())
            }
        }
    }

    override fun onFilterChoiceChanged(choice: Pair<String, TaggedItemFilter.Choice>) {
        super.onFilterChoiceChanged(choice)
        // Records the choice before the list reloads with getSelectedFilters().
        choices[choice.first] = choice.second
        // Reloads the list with every current choice, the new one included.
        showFragmentWithFilters(getSelectedFilters())
    }

    /**
     * A category without its own key falls back to the group key, the same rule onTabLongPressed()
     * uses.
     */
    override fun onTabSelected(category: TaggedItemCategoryGroup.TaggedItemCategory, view: FilterTabItemView) {
        val newKey = category.key ?: tagFilterGroup.key
        // Reselecting a tab whose resolved key and value are already current does nothing and keeps the list
        // loaded.
        if (newKey == selectedKey && category.value == selectedValue) {
            return
        }
        selectedKey = newKey
        selectedValue = category.value

        // Unselects every tab so that only the new one, marked by onTabLongPressed(), stays
        // selected.
        val group: ViewGroup = tabs
        for (i in 0 until group.childCount) {
            val tab = group.getChildAt(i)
            if (tab.isSelected) {
                tab.isSelected = false
            }
        }
        // A null result shows an empty filter bar; choices are kept across tab switches.
        filterItems = getFilterItemsForCategory(category)
        populateFilterBar(filterItems ?: emptyList(), choices)
        onTabLongPressed(category, view)

        showFragmentWithFilters(getSelectedFilters())
    }

}
