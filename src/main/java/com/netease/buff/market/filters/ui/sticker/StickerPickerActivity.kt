/*
 * Runs a sticker picker screen in which the user fills numbered slots with tagged items and
 * returns the filled slots to a caller-supplied callback. The companion's launch stores that
 * callback in a static field and packs the game id, the preselected stickers (as JSON), the
 * category-tag flag and an optional fixed slot into intent extras. init reads and clears the
 * callback, then builds the tabs, the slot list and the search hooks. Picked items go into
 * StickerSelectAdapter, and tab or filter changes rebuild the filter map and push it into the
 * shared list fragment.
 */
package com.netease.buff.market.filters.ui.sticker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.endpoints.OkResult
import app.drawable2.ShadowDrawable
import com.netease.buff.R
import app.userinfo.config.UserInfoConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.filters.ui.FilterTabItemView
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemFilter
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemPickerBaseActivity
import com.netease.buff.market.filters.ui.taggedItem.TaggedItemPickerListFragment
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.market.search.model.TaggedItemCategoryGroup
import com.netease.buff.text_search.model.SuggestItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Types
import extensions.childAt
import extensions.onClick
import extensions.resolveColor
import extensions.resolveDimen
import extensions.runDelayed
import extensions.shake
import ui.dialog.FormEncoder as JsonIO
import search.suggest.SearchSuggestRequest
import java.lang.reflect.ParameterizedType

class StickerPickerActivity : TaggedItemPickerBaseActivity<TaggedItem>() {
    companion object {
        private val fragmentClassName = TaggedItemPickerListFragment::class.java.canonicalName
        /**
         * Holds the callback between launch and init, because a lambda cannot travel in an Intent;
         * init clears it so each launch's callback is used by one activity only.
         */
        private var pendingCallback: ((Map<Int, TaggedItem?>) -> Unit)? = null

        private fun encodeStickers(selectedStickers: Map<Int, TaggedItem?>): String {
            // Uses the same Map<Integer, TaggedItem> type that selectedStickers decodes with, so
            // keys come back as slot integers.
            val type: ParameterizedType = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, TaggedItem::class.java)
            return JsonIO.toJson(selectedStickers, type)
        }


        fun createIntent(context: Context, gameId: String,
                         fixedPosition:Int? ,
                          addCategoryTag: Boolean,
                          selectedStickers: Map<Int, TaggedItem?>?): Intent {
            val intent =Intent(context, StickerPickerActivity::class.java)
            // Null slots are dropped, so {0: A, 1: null} is sent as {0: A}; if no slot is filled,
            // "s" is not added at all and selectedStickers later reads as null.
            val stickers = LinkedHashMap<Int, TaggedItem>()
            for ((pos, item) in selectedStickers.orEmpty()) {
                item?.let {
                    stickers[pos] = it
                }
            }
            if (stickers.isNotEmpty())
                intent.putExtra("s", encodeStickers(stickers))
                // The if guards only the "s" line, so the game id, category flag and fixed
                // position are written on every call.
                intent.putExtra("g", gameId)
                intent.putExtra("c", addCategoryTag)
                fixedPosition?.let {
                    intent.putExtra("f", it)
                }

            return intent
        }

        fun launch(launchable: ActivityLaunchable, gameId: String,
                    fixedPosition:Int? ,
                    addCategoryTag: Boolean=false,
                    selectedStickers: Map<Int, TaggedItem?>?,
                    callback: (Map<Int, TaggedItem?>) -> Unit,
                      requestCode: Int? = null) {
            pendingCallback=callback
            launchable.startLaunchableActivity( createIntent( launchable.launchableContext, gameId, fixedPosition,addCategoryTag, selectedStickers),requestCode)
        }
    }

    override val searchGame: String by lazy {
        // Throws if "g" is absent; createIntent always writes it.
        intent.getStringExtra("g")!!
    }
    override val pvTitleRes: Int = R.string.sticker_picker_title
    override val summaryTemplateRes: Int = R.string.sticker_picker_summary
    override val categoryTagsEnabled: Boolean = true

    private val selectedStickers: Map<Int, TaggedItem>? by lazy {
        intent.getStringExtra("s") ?.let {
            val type: ParameterizedType = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, TaggedItem::class.java)
            @Suppress("UNCHECKED_CAST")
            (JsonIO.fromJson(it, type) as Map<Int, TaggedItem>?)
        }
    }

    private val fixedPosition: Int by lazy {
        // -1 stands for no fixed slot; stickerAdapter turns it into null.
        intent.getIntExtra("f", -1)
    }


    private val addCategoryTag: Boolean by lazy {
        intent.getBooleanExtra("c", false)
    }

    override lateinit var tagFilterGroup: TaggedItemCategoryGroup
    private lateinit var callback: (Map<Int, TaggedItem?>) -> Unit

    private val taggedFragment:Fragment by lazy {
        // Reuses the fragment already registered under this tag when one exists, otherwise creates
        // a new list fragment for the game.
        supportFragmentManager.findFragmentByTag(fragmentClassName) ?: TaggedItemPickerListFragment.newInstanceWithCategoryTag(searchGame, addCategoryTag = addCategoryTag)

    }

    private val stickerAdapter: StickerSelectAdapter by lazy {
        StickerSelectAdapter(selectedItems, if(fixedPosition == -1) null else fixedPosition, selectedStickers, object : StickerSelectAdapter.StickerSelectListener {
            override fun onSlotSelected(pos: Int, selectedStickers: Map<Int, TaggedItem?>) {
                // Records which slot the next picked item fills and closes the selected-items
                // panel.
                stickerAdapter.setPendingPosition(pos)
                hideSelectedContainer()
            }

            override fun onSelectionChanged(fixedPosition: Boolean, selectedStickers: Map<Int, TaggedItem?>) {

            }

            override fun onItemCleared(pos: Int) {
                // Refreshes the summary from the adapter's remaining items after a slot is
                // emptied.
                updateSelectedSummary(items = stickerAdapter.getItemList())
            }
        })
    }

    override fun onTabLongPressed(category: TaggedItemCategoryGroup.TaggedItemCategory, view: FilterTabItemView) {
        view.setText(category.shortName ?: category.name)
        // A category without its own key falls back to the group key, so the tab is shown selected
        // only when both key and value equal the current selection.
        view.isSelected = (category.key ?: tagFilterGroup.key) == selectedKey && category.value == selectedValue
    }

    override fun onConfirmSelection() {

        // The slot map can include null entries; the callback receives them as-is, while only the
        // non-null items are saved to UserInfoConfig.
        val finalMap = stickerAdapter.getSlots()
        Log.d("test1","finishWithData: ${finalMap.size}")

        val bundle = Bundle()
        UserInfoConfig.saveSelectedStickers(finalMap.values.mapNotNull { it })

        callback.invoke(finalMap)
        val intent = Intent().apply {
            putExtras(bundle)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override suspend fun fetchSearchSuggestions(game: String, searchText: String): List<SuggestItem> {
        // 5000L is passed to execute; a MessageResult yields an empty list, so a failed request
        // simply shows no suggestions.
        val response = SearchSuggestRequest(game, searchText).execute(5000L)
        return when (response) {
            is OkResult -> response.data.items
            is MessageResult -> emptyList()
        }
    }

    override val maxChosenCount: Int
        get() = stickerAdapter.getMaxCount()

    override fun onItemPicked(item: TaggedItem, view: View) {
        // When every slot is taken, the pick is refused and the icon and counter shake instead.
        if (stickerAdapter.getSelectedCount() >= maxChosenCount) {
            selectedIcon.shake()
            chosenCountView.shake()
            return
        }

        animateItemToSelected(item, view)

        stickerAdapter.addItem(item)
        updateSelectedSummary(item, stickerAdapter.getItemList())
        // Attaches the adapter on the first pick; later calls do nothing because setupRecycler
        // checks for an existing adapter.
        setupRecycler()
    }
    fun dismissWithAnimation() {

        // The panel starts hiding first; clearing runs 200 ms later and the summary refreshes
        // another 100 ms after that, so the three steps happen in this order.
        hideSelectedContainer()

        selectedContainer.runDelayed(200L) {
            stickerAdapter.clearSelection()
            selectedContainer.runDelayed(100L) {
                updateSelectedSummary(items = stickerAdapter.getItemList())
            }
        }
    }


    override fun createSearchFragment(text: String): TaggedItemPickerListFragment {

        // Search results use a fresh fragment whose only preset filter is the "search" text.
        return TaggedItemPickerListFragment.newInstanceWithCategoryTag(searchGame, mapOf("search" to text),addCategoryTag)

    }

    fun showFilters(filters: Map<String, String>) {
        with(supportFragmentManager.beginTransaction()) {
            (taggedFragment as TaggedItemPickerListFragment).applyFilters(filters)
            replace(R.id.items, taggedFragment)
            commit()
        }
    }

    override fun init() {
        val group = FilterHelper.findTagFilterGroup(searchGame)
        val pickCallback = pendingCallback
        pendingCallback =null
        // Without a tag group for the game or a stored callback there is nothing to fill or report
        // to, so the screen cancels immediately.
        if (group == null || pickCallback == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
       // The callback and tagFilterGroup must be set before setupTabs and the tab handlers run,
       // because onTabLongPressed reads tagFilterGroup.
       callback=pickCallback

        tagFilterGroup=group
        setupTabs()
        updateSelectedSummary(items = stickerAdapter.getItemList())


        setupRecycler()
        
        tabs.viewTreeObserver.run {
            val tabItemView=tabs
            addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The captured observer may have been replaced by the time of the draw; in
                    // that case the listener is removed from the tabs view's current observer
                    // instead.
                    if (this@run.isAlive) {
                        this@run.removeOnPreDrawListener(this)
                    } else {
                        tabItemView.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    // Clicks the first tab once, before the first draw, so a category is selected
                    // on entry; returning false skips that one draw pass.
                    tabs.childAt(0).callOnClick()
                    return false
                }
            })
        }

        bindSearchListeners()
        toolbar.setOnDrawerClickListener {
            // Back on the toolbar first closes any transient UI; only when dismissTransientUi
            // returns false does the screen cancel and finish.
            if (!dismissTransientUi()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }


    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupRecycler(){
        // The adapter check makes this setup run once, however often setupRecycler is called.
        if (selectedItems.adapter == null) {
            selectedItems.adapter = stickerAdapter
            selectedItems.layoutManager = LinearLayoutManager(activity)

            selectedContainer.background = ShadowDrawable(resolveColor(R.color.panel_shadow), resolveDimen(R.dimen.panel_shadow_radius), drawInside = false, drawBackground = true)
            // The panel consumes every touch so that taps on it do not reach the mask behind it.
            selectedContainer.setOnTouchListener { _, _ ->
                true
            }
            selectedContainerMask.setOnTouchListener { view, motionEvent ->
                when (motionEvent.actionMasked) {
                    // Pressing anywhere on the mask outside the panel hides the panel.
                    MotionEvent.ACTION_DOWN -> hideSelectedContainer()
                }
                true
            }

            selectedContainerClear.onClick {
                dismissWithAnimation()
            }


        }
    }

    override fun onFilterChoiceChanged(choice: Pair<String, TaggedItemFilter.Choice>) {
        super.onFilterChoiceChanged(choice)
        // The choice is stored before the filters are rebuilt, so getSelectedFilters() includes it.
        choices[choice.first] = choice.second
        showFilters(getSelectedFilters())
    }

    override fun onTabSelected(category: TaggedItemCategoryGroup.TaggedItemCategory, view: FilterTabItemView) {
        val key = category.key ?: tagFilterGroup.key
        val value = category.value
        // Selecting the tab that is already active does nothing, which keeps the filter bar and
        // list unchanged.
        if (key == selectedKey && value == selectedValue) {
            return
        }
        selectedKey = key
        selectedValue = value
        val group: ViewGroup = tabs
        // All tabs are deselected here; onTabLongPressed below marks the chosen view again because
        // its key and value now match the selection.
        for (i in 0 until group.childCount) {
            val childAt = group.getChildAt(i)
            if (childAt.isSelected) {
                childAt.isSelected = false
            }
        }
        filterItems = getFilterItemsForCategory(category)
        // The filter bar is rebuilt from the category's filter items, keeping the stored choices;
        // a null list shows an empty bar.
        populateFilterBar(filterItems ?: emptyList(), choices)
        onTabLongPressed(category, view)
        showFilters(getSelectedFilters())
    }

}
