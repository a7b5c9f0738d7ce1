/*
 * Runs a full-screen filter panel that edits a local copy of a FilterHelper and writes the result
 * back only on commit. onCreate takes the arguments left in PickerNavigator.filterArgs, clears
 * that slot and copies the outer helper's state into a new helper. It then builds one tab per
 * filter category; clicking a tab shows that category's choices, and each choice updates the local
 * helper and refreshes every tab's summary text. Commit syncs the local helper back into the outer
 * one, while reset resets the outer helper directly; both then close the screen. Opening and
 * closing run a circular reveal centred on the bounds of the view that launched the panel, and the
 * save button stores the current filters as a named option through a network request.
 */
package com.netease.buff.market.filters.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.filters.ui.configuration.ConfigurationView
import com.netease.buff.market.search.filter.AssetCountRangeFilterPageInfo
import com.netease.buff.market.search.filter.AssetFilterPageInfo as BasicFilterPageInfo
import com.netease.buff.market.search.filter.ConfigurationFilterPageInfo
import com.netease.buff.market.search.filter.ESportsFilterPageInfo
import com.netease.buff.market.search.filter.FadeFilterPageInfo as FadeRangeFilterPageInfo
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.FilterManager
import com.netease.buff.market.search.filter.addSavedOption
import com.netease.buff.market.search.filter.canSaveOption
import com.netease.buff.market.search.filter.getOptionCount
import com.netease.buff.market.search.filter.getSavedOptions
import com.netease.buff.market.search.filter.resolveOrigin
import com.netease.buff.market.search.filter.selectOption
import com.netease.buff.market.search.filter.setSelectedOption
import com.netease.buff.market.search.filter.supportsShortcut
import com.netease.buff.market.search.filter.FilterPageInfo
import com.netease.buff.market.search.filter.PaintSeedFilterPageInfo
import com.netease.buff.market.search.filter.PaintWearRangeFilterPageInfo
import com.netease.buff.market.search.filter.TaggedFilter as PatchFilterPageInfo
import com.netease.buff.market.search.filter.PriceRangeFilter as PriceRangeFilterPageInfo
import com.netease.buff.market.search.filter.CommonRangeFilterPageInfo as RangeFilterPageInfo
import com.netease.buff.market.search.filter.SingleInputFilter as SingleNumberInputFilterPageInfo
import com.netease.buff.market.search.filter.FilterSection as StickerFilterPageInfo
import com.netease.buff.market.search.filter.TimeRangeFilter as TimeRangeFilterPageInfo
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterCategoryConfig
import com.netease.buff.market.search.model.FilterOptionItem
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.databinding.FilterActivityBinding
import dialogs.FilterDialogs
import features.AppFeatureFlags
import app.market.filterconfig.FilterOrigin
import kotlin.math.max
import kotlin.math.sqrt
import kotlinx.coroutines.Job
import app.search.filter.FilterChoiceListener
import app.endpoints.OkResult
import app.userinfo.config.UserInfoConfig
import request.FilterOptionAddRequest
import com.netease.buff.R
import app.listing.router.PickerNavigator
import util.dimenPx
import util.doOnceOnPreDraw
import util.dpToPx
import androidx.core.view.get
import extensions.hide
import extensions.hideKeyboard
import kotlinx.coroutines.launch
import extensions.onClick
import extensions.show
import util.showGuideTip
import util.sqr

/**
 * Every call to finish(), including from commit and reset, goes through finishWithTransition,
 * which guards against running twice.
 */
class FilterActivity : BuffActivity() {

    override val pvTitleRes: Int? = R.string.p_pv_empty

    private lateinit var binding: FilterActivityBinding
    /**
     * Copied from args.triggerBounds in onCreate; its centre is the centre of both the opening and
     * the closing reveal.
     */
    private val revealBounds = Rect()
    /**
     * Set on the first finishWithTransition call so later finish() calls return at once, whether
     * or not an animation is running.
     */
    private var finishingWithTransition = false
    private lateinit var args: PickerNavigator.FilterArgs
    private lateinit var filterHelper: FilterHelper
    private lateinit var outerFilterHelper: FilterHelper
    private lateinit var gameId: String
    /**
     * Becomes true only at the end of a successful onCreate. When arguments are missing, it stays
     * false and filterHelper is never initialised, so releaseHelper must not touch it.
     */
    private var helperAttached = false
    private var transitionStarted = false
    /**
     * Lazy because args is assigned in onCreate; it is first read inside the pre-draw callback,
     * after that assignment.
     */
    private val initialTabIndex by lazy { args.initTab }

    /**
     * Runs for a tab click. It deselects every other tab and refreshes tab texts for each tab
     * found selected, so the page being left shows its latest summary. The clicked category's page
     * is shown only if that tab was not already selected. Clicking the selected tab again
     * deselects the others and changes nothing more.
     */
    private fun onTabClicked(
        tabItemView: FilterTabItemView,
        activity: FilterActivity,
        filterCategory: FilterCategory,
        index: Int,
        view: View
    ) {
        tabItemView.hideKeyboard()
        val filterTabs = activity.binding.filterTabs
        for (childIndex in 0 until filterTabs.childCount) {
            val childAt = filterTabs.getChildAt(childIndex)
            if (childAt.isSelected) {
                activity.updateTabContents()
            }
            // Only the clicked tab stays selected
            if (childIndex != index) {
                childAt.isSelected = false
            }
        }
        // Resetting the category's groups and showing its page happen only when the selection
        // moves to this tab.
        if (!tabItemView.isSelected) {
            filterCategory.groups.forEach { filterCategoryGroup ->
                filterCategoryGroup.reset()
            }
            // If the helper has no page info for this category id, no page is shown, but the tab
            // is still marked selected.
            activity.filterHelper.getFilterPageInfoById(filterCategory.id)?.also { it ->
                activity.showFilterConfig(it)
            }
            tabItemView.isSelected = true
        }
    }

    /**
     * Closes the panel as cancelled, without animation, once the helper's contract reports it is
     * no longer active. It is called on every resume and before each choice is applied.
     */
    fun cancelIfInvalid() {
        if (filterHelper.filterHelperContract.isActive()) {
            return
        }
        setResult(Activity.RESULT_CANCELED)
        finishWithTransition(false)
    }

    /**
     * transition = false finishes immediately with no system animation. transition = true shrinks
     * the container with a circular reveal and finishes when that animation ends.
     */
    private fun finishWithTransition(transition: Boolean = true) {
        if (finishingWithTransition) {
            return
        }
        finishingWithTransition = true

        if (!transition) {
            super.finish()
            // Call [overridePendingTransition] to disable default activity transition
            overridePendingTransition(0, 0)
            return
        }

        if (transitionStarted) {
            return
        }
        transitionStarted = true

        // Centre of the trigger bounds. For example, left 100 and width 40 give cx = 120.
        val cx = revealBounds.width() / 2 + revealBounds.left
        val cy = revealBounds.height() / 2 + revealBounds.top
        // Distance from the centre to the container's bottom-left corner. With cx 120, cy 200 and
        // a height of 1000, this is sqrt(14400 + 640000) ≈ 809, which is where the closing circle
        // starts.
        val startRadius = sqrt((cx.sqr() + (binding.containerView.height - cy).sqr()).toDouble()).toFloat()
        // Lifts the container by 16 dp of elevation while it is clipped.
        binding.containerView.translationZ = binding.containerView.resources.dpToPx(16).toFloat()

        ViewAnimationUtils.createCircularReveal(binding.containerView, cx, cy, startRadius, 0f).apply {
            duration = 200L
            interpolator = FastOutSlowInInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Hiding the container before finishing keeps it from reappearing at full size
                    // once the reveal clip is removed.
                    binding.containerView.hide()
                    // Calls the base finish directly, because the overridden finish() would route
                    // back into this method.
                    super@FilterActivity.finish()
                    // Call [overridePendingTransition] to disable default activity transition
                    overridePendingTransition(0, 0)
                }
            })
            start()
        }
    }

    /**
     * Copies the local helper's state into the outer helper before the animated close, so the
     * caller sees the edits.
     */
    private fun commitFilters() {
        // Update outer helper
        outerFilterHelper.sync(filterHelper, true)
        finish()
    }

    /**
     * Applies only the left and right system-bar insets as horizontal padding and keeps the
     * existing top and bottom padding. onCreate lays the window out edge to edge, so these insets
     * are not applied by the window itself. The insets are returned unconsumed.
     */
    private fun applyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val barInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            barInsets.left,
            v.paddingTop,
            barInsets.right,
            v.paddingBottom
        )
        return windowInsets
    }

    /**
     * Resets the outer helper to its default filters, not the local copy, so any unsaved edits in
     * this panel are dropped.
     */
    private fun onResetClicked() {
        outerFilterHelper.reset(this, outerFilterHelper.defaultFilters)
        finish()
    }

    /**
     * Safe to call repeatedly: the flag is cleared after the first release.
     */
    private fun releaseHelper() {
        if (helperAttached) {
            filterHelper.onDestroy()
            helperAttached = false
        }
    }

    /**
     * Saves the current filter values as a named option in a coroutine and drives the dialog's
     * progress button. On a MessageResult, the message is shown, the button shows failure and the
     * dialog stays open. On an OkResult, the new item is added to the saved options, selected in
     * the local helper, the dialog is closed and the configuration page is redrawn if it is the
     * one on screen.
     */
    private fun performSaveFilterOption(
        name: String,
        origin: FilterOrigin,
        shortCut: Boolean,
        value: Map<String, String>,
        progressButton: ProgressButton,
        dialog: AlertDialog
    ): Job {
        val gameId = gameId
        return launch {
            progressButton.loading()
            val response = FilterOptionAddRequest(gameId, name, shortCut, origin, value).seed()
            when (response) {
                is MessageResult -> {
                    toastShort(response.message)
                    progressButton.failure()
                }
                is OkResult -> {
                    progressButton.success()
                    val item = response.data.item
                    // Records the returned item in FilterManager's saved list for this game and
                    // origin, so later limit checks count it.
                    FilterManager.addSavedOption(this@FilterActivity.gameId, origin, item)
                    FilterManager.selectOption(
                        this@FilterActivity,
                        response.data.item.id,
                        origin.value,
                        filterHelper.gameId,
                        origin,
                        filterHelper
                    )
                    dialog.dismiss()

                    // Stops here when the helper has no configuration page.
                    val configurationPageInfo = filterHelper.getConfigurationPageInfo() ?: return@launch
                    val configurationIndex = filterHelper.filterCategoryWrappers.indexOfFirst {
                        it.filterCategory.id == "filter_configuration"
                    }
                    // indexOfFirst returns -1 when no configuration category exists, which fails
                    // this range check as well.
                    if (configurationIndex !in 0 until binding.filterTabs.childCount) {
                        return@launch
                    }
                    // Redraws only when the first child of choicesView is the configuration page.
                    // If another category's page is open, it is left untouched.
                    if (binding.choicesView[0] is ConfigurationView) {
                        showFilterConfig(configurationPageInfo)
                    }
                }
            }
        }
    }

    /**
     * Shows a category's choices and installs the listener that applies each selection to the
     * local helper.
     */
    private fun showFilterConfig(filterPageInfo: FilterPageInfo) {
        binding.choicesView.showConfig(this, gameId, filterPageInfo, object : FilterChoiceListener {
            override fun onChoicesSelected(filterPageInfo: FilterPageInfo, performSearch: Boolean) {
                // If the contract has become inactive, this closes the panel, and the check below
                // stops the update.
                cancelIfInvalid()
                if (!filterHelper.filterHelperContract.isActive()) {
                    return
                }

                // When options can be saved, choosing on the configuration page applies that saved
                // option and commits at once. A choice on any other page clears the selected saved
                // option, because the filters no longer match it.
                if (FilterManager.canSaveOption(filterHelper)) {
                    if (filterPageInfo is ConfigurationFilterPageInfo) {
                        filterHelper.update(filterPageInfo, performSearch)
                        updateTabContents()
                        commitFilters()
                        return
                    } else {
                        FilterManager.setSelectedOption(filterHelper, null)
                    }
                }

                filterHelper.update(filterPageInfo, performSearch)
                updateTabContents()
            }
        }, filterHelper)
    }

    /**
     * Routes every finish through the animated close.
     */
    override fun finish() {
        finishWithTransition(true)
    }

    /**
     * Inflates the layout before reading the arguments, so binding exists even on the early-exit
     * path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The arguments are handed over through a static slot, which is cleared right after being
        // read so a later launch cannot pick them up again. With nothing handed over, the panel
        // cancels without animation.
        val args = PickerNavigator.filterArgs
        if (args == null) {
            setResult(Activity.RESULT_CANCELED)
            finishWithTransition(false)
            return
        }
        this.args = args

        PickerNavigator.filterArgs = null

        outerFilterHelper = args.filterHelper
        gameId = outerFilterHelper.gameId

        // Work on a local copy; changes are synced back on commit
        filterHelper = FilterHelper(
            outerFilterHelper.filterHelperContract,
            outerFilterHelper.filterCategoryWrappers,
            gameId,
            outerFilterHelper.turnOnConfiguration
        )
        filterHelper.sync(outerFilterHelper)

        revealBounds.set(args.triggerBounds)
        // Needed because decor fitting is turned off above, so the container must pad itself for
        // side system bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.containerView, ::applyWindowInsets)
        setupTabs()
        // Marks the local helper as owned by this activity, so onDestroy will release it.
        helperAttached = true
    }

    override fun onResume() {
        super.onResume()
        // Re-checks on every resume, so a contract that went inactive while the panel was in the
        // background closes it.
        cancelIfInvalid()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseHelper()
    }

    /**
     * Rebuilds the tabs. Once they are laid out, it fills their texts, binds the buttons, opens
     * the initial tab and then, on the container's next pre-draw, plays the opening reveal.
     */
    private fun setupTabs() {
        val tabs = binding.filterTabs
        tabs.removeAllViews()
        buildTabs()
        tabs.doOnceOnPreDraw {
            updateTabContents()

            bindActionButtons()

            // Open the initial tab after all tab views are set up.
            tabs[initialTabIndex].callOnClick()

            val containerView = binding.containerView
            containerView.doOnceOnPreDraw {
                val height = containerView.height
                containerView.translationZ = containerView.resources.dpToPx(16).toFloat()
                val width = revealBounds.width()
                val boundsHeight = revealBounds.height()
                val cx = revealBounds.left + width / 2
                val cy = revealBounds.top + boundsHeight / 2
                // Distance from the centre to the farther of the container's left-hand corners.
                // With bounds left 100, top 180, 40×40 and a height of 1000: cx = 120, cy = 200,
                // max(800, 200) = 800, so the radius is ≈ 809. The start radius is max(40, 40) / 2
                // = 20, so the circle starts about the size of the trigger.
                val endRadius = sqrt((cx.sqr() + max(height - cy, cy).sqr()).toDouble()).toFloat()
                ViewAnimationUtils.createCircularReveal(
                    containerView,
                    cx,
                    cy,
                    max(width, boundsHeight) / 2f,
                    endRadius
                ).apply {
                    duration = 300L
                    interpolator = FastOutSlowInInterpolator()
                    start()
                }
            }
        }
    }

    /**
     * Adds tabs in wrapper order, so a tab's child index equals its wrapper index.
     * updateTabContents and the configuration lookups rely on that.
     */
    private fun buildTabs() {
        filterHelper.filterCategoryWrappers.forEachIndexed { index, wrapper ->
            val filterCategory = wrapper.filterCategory
            val tabItemView = FilterTabItemView(activity).apply {
                setText(filterCategory.name)
                setOnClickListener { view ->
                    onTabClicked(this, this@FilterActivity, filterCategory, index, view)
                }
            }
            binding.filterTabs.addView(tabItemView)
        }
    }

    // Update tab and filter choices texts
    fun updateTabContents() {
        // For each listed type, the page info must exist and have the matching class, because
        // these unchecked as-casts throw otherwise.
        filterHelper.filterCategoryWrappers.forEachIndexed { index, filterCategoryWrapper ->
            val tabView = binding.filterTabs[index] as FilterTabItemView
            val texts: MutableList<String> = mutableListOf()

            val filterCategory = filterCategoryWrapper.filterCategory
            val filterCategoryConfig = filterCategoryWrapper.filterCategoryConfig
            val filterPageInfo = filterHelper.getFilterPageInfoById(filterCategory.id)

            when (filterCategoryConfig.type) {
                FilterCategoryConfig.Type.TEXT -> {
                    // Categories with more than one level show their selections grouped.
                    if (filterCategoryConfig.level > 1) {
                        texts += (filterPageInfo as BasicFilterPageInfo).groupedSelectedTexts(this)
                    } else {
                        texts += (filterPageInfo as BasicFilterPageInfo).selectedTexts(this)
                    }
                }

                FilterCategoryConfig.Type.HEROES -> {
                    texts += (filterPageInfo as BasicFilterPageInfo).groupedSelectedTexts(this)
                }
                FilterCategoryConfig.Type.PAINT_SEED -> {
                    texts += (filterPageInfo as PaintSeedFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.PRICE_RANGE,
                FilterCategoryConfig.Type.PRICE_RANGE_TRENDS,
                FilterCategoryConfig.Type.RENT_UNIT_PRICE_RANGE,
                FilterCategoryConfig.Type.RENT_DEPOSIT_RANGE,
                FilterCategoryConfig.Type.BUDGET_RANGE -> {
                    texts += (filterPageInfo as PriceRangeFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.COMMON_RANGE -> {
                    texts += (filterPageInfo as RangeFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.STICKERS -> {
                    texts += (filterPageInfo as StickerFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.PATCH -> {
                    texts += (filterPageInfo as PatchFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.ASSET -> {
                    texts += (filterPageInfo as BasicFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.ASSET_COUNT_RANGE -> {
                    texts += (filterPageInfo as AssetCountRangeFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.PAINT_WEAR_RANGE -> {
                    texts += (filterPageInfo as PaintWearRangeFilterPageInfo).selectedTexts(this, true)
                }
                FilterCategoryConfig.Type.FADE -> {
                    texts += (filterPageInfo as FadeRangeFilterPageInfo).selectedTexts(this, true)
                }
                FilterCategoryConfig.Type.SPECIAL_FLOAT,
                FilterCategoryConfig.Type.STATE_INVENTORY -> {
                    texts += (filterPageInfo as BasicFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.ESPORTS -> {
                    texts += (filterPageInfo as ESportsFilterPageInfo).selectedTexts(this)
                }
                FilterCategoryConfig.Type.TIME_RANGE -> {
                    texts += (filterPageInfo as TimeRangeFilterPageInfo).selectedTexts(this, true)
                }
                FilterCategoryConfig.Type.SINGLE_INPUT -> {
                    texts += (filterPageInfo as SingleNumberInputFilterPageInfo).selectedTexts(this)
                }
                else -> {}
            }
            // A tab with selections shows them. Otherwise it shows the config's tabName, or the
            // category name when tabName is null. Types that fall to else, such as CONFIGURATION,
            // always show the name.
            if (texts.isNotEmpty()) {
                tabView.setSelectedFilters(texts)
            } else {
                val categoryText = filterCategoryConfig.tabName ?: filterCategory.name
                tabView.setText(categoryText)
            }

            // Only the configuration tab gets the favourites icon. Every other tab has its icon
            // cleared, so a reused view cannot keep a stale one.
            if (filterCategoryConfig.type == FilterCategoryConfig.Type.CONFIGURATION) {
                tabView.setIcon(R.drawable.vector_favorites)
            } else {
                tabView.setIcon(null)
            }
        }
    }

    /**
     * Wires the save, reset and commit buttons. The save button and its guide tips exist only when
     * configuration is turned on for the helper.
     */
    private fun bindActionButtons() {
        if (filterHelper.turnOnConfiguration) {
            binding.searchFilterSave.show()
            if (UserInfoConfig.shouldShowSaveTip()) {
                binding.searchFilterSave.showGuideTip(
                    getString(R.string.feature_search_filter_save_tip),
                    Gravity.START or Gravity.TOP,
                    Gravity.START or Gravity.BOTTOM,
                    dimenPx(R.dimen.guide_tip_arrow_offset),
                    dimenPx(R.dimen.guide_tip_offset),
                    {
                        // In the callback given to the first tip, the save tip is turned off. The
                        // second tip follows only if it is still wanted and a configuration tab
                        // exists (index is not -1).
                        UserInfoConfig.setShowSaveTip(false)
                        val currentPosition =
                            filterHelper.filterCategoryWrappers.indexOfFirst {
                                it.filterCategory.id == "filter_configuration"
                            }

                        if (UserInfoConfig.shouldShowConfigTip() && currentPosition != -1) {
                            val view = binding.filterTabs[currentPosition]
                            // Asks the tab's parent to move focus to the tab before the tip is
                            // anchored to it.
                            view.parent.requestChildFocus(view, view)
                            view.showGuideTip(
                                getString(R.string.feature_search_filter_config_multi_tip),
                                Gravity.END or Gravity.TOP,
                                Gravity.END or Gravity.BOTTOM,
                                -dimenPx(R.dimen.guide_tip_arrow_offset),
                                dimenPx(R.dimen.guide_tip_offset),
                                {
                                    UserInfoConfig.setShowConfigTip(false)
                                },
                                Gravity.END
                            )
                        }
                    },
                )
            }
            binding.searchFilterSave.onClick {
                // When the feature flag is on and the current filters cannot be saved, this warns
                // and stops before the feature check runs.
                if (AppFeatureFlags.isEnabled() && !FilterManager.canSaveOption(filterHelper)) {
                    toastShort(getString(R.string.feature_search_filter_multi_filter_toast))
                    return@onClick
                }

                AppFeatureFlags.onFeatureProvided(activity) {
                    if (FilterManager.canSaveOption(filterHelper)) {
                        // Checks only the total-option limit here. The shortcut limit is checked
                        // later, against the dialog's checkbox.
                        if (isSelectionAllowed(filterHelper)) {
                            val origin = FilterManager.resolveOrigin(filterHelper)

                            // False when the origin is null or does not support shortcuts; in that
                            // case neither a checkbox default nor a footer tip is set.
                            val needCheckSelectedOption = origin?.let {
                                FilterManager.supportsShortcut(it)
                            } ?: false

                            // Pre-checks the shortcut box only while fewer than 8 shortcuts are
                            // saved, or when no saved list is known. With 7 shortcuts it starts
                            // checked; with 8 it starts unchecked.
                            val needValidate = if (needCheckSelectedOption) {
                                FilterManager.getSavedOptions(filterHelper.gameId, origin!!)?.let { list ->
                                    list.count { it.isShortcut } < 8
                                } ?: true
                            } else {
                                false
                            }

                            val footerTip = if (needCheckSelectedOption) {
                                if (origin == FilterOrigin.SHELF) {
                                    getString(R.string.feature_search_filter_save_shortcut_add_shelf)
                                } else {
                                    getString(R.string.feature_search_filter_save_shortcut_add_market)
                                }
                            } else {
                                null
                            }

                            // The default name uses the option count plus one. For example, 3
                            // existing options give a formatted default with "4", and names are
                            // limited to 16 characters.
                            FilterDialogs.showAddOptionDialog(
                                host = activity,
                                title = getString(R.string.feature_search_filter_add_shortcut_button),
                                hint = getString(R.string.feature_search_filter_add_shortcut_placeholder),
                                default = getString(
                                    R.string.feature_search_filter_add_shortcut_dialog_default_name,
                                    (FilterManager.getOptionCount(filterHelper) + 1).toString()
                                ),
                                saveButton = getString(R.string.feature_search_filter_add_shortcut_dialog_button),
                                maxLength = 16,
                                onPositive = { progressButton, dialog, content, markAsShortcut ->
                                    if (checkSelectionLimits(filterHelper, isChecked = markAsShortcut)) {
                                        // Resolved again because the selection may have changed
                                        // while the dialog was open. With no origin, nothing is
                                        // sent and the dialog stays open.
                                        val currentOrigin = FilterManager.resolveOrigin(filterHelper)
                                            ?: return@showAddOptionDialog
                                        val name = content.text.toString()
                                        val value = filterHelper.getCurrentFilters()
                                        // The checkbox value is kept only for origins that support
                                        // shortcuts; otherwise the option is saved as a plain one.
                                        val shortCut = if (
                                            FilterManager.supportsShortcut(FilterManager.resolveOrigin(filterHelper)!!)
                                        ) {
                                            markAsShortcut
                                        } else {
                                            false
                                        }
                                        performSaveFilterOption(
                                            name = name,
                                            origin = currentOrigin,
                                            shortCut = shortCut,
                                            value = value,
                                            progressButton = progressButton,
                                            dialog = dialog
                                        )
                                    }
                                },
                                markShortcutDefaultChecked = needValidate,
                                markShortcutFooterTip = footerTip
                            )
                        }
                    } else {
                        toastShort(getString(R.string.feature_search_filter_multi_filter_toast))
                    }
                }
            }
        } else {
            binding.searchFilterSave.hide()
        }

        binding.searchFilterReset.onClick {
            onResetClicked()
        }

        binding.searchFilterCommit.onClick {
            commitFilters()
        }
    }

    /**
     * Limits check that ignores the shortcut count, used before the dialog opens.
     */
    private fun isSelectionAllowed(filterHelper: FilterHelper): Boolean {
        return checkSelectionLimits(filterHelper, ignoreShortCut = true)
    }

    /**
     * Returns false when the filters cannot be saved or have no origin, and true when no saved
     * list exists for the game and origin. It returns false with a toast when the list holds
     * exactly 24 options. Unless ignoreShortCut is set, it also returns false with a toast when
     * exactly 8 shortcuts exist and isChecked is true. For example, 10 options with 8 shortcuts
     * fail when checked and pass when unchecked.
     */
    fun checkSelectionLimits(
        filterHelper: FilterHelper,
        ignoreShortCut: Boolean = false,
        isChecked: Boolean = false,
    ): Boolean {
        if (!FilterManager.canSaveOption(filterHelper)) return false

        val origin = FilterManager.resolveOrigin(filterHelper) ?: return false
        val optionList = FilterManager.getSavedOptions(filterHelper.gameId, origin) ?: return true
        if (optionList.count() == 24) {
            toastShort(getString(R.string.feature_search_filter_save_individual))
            return false
        }
        if (!ignoreShortCut) {
            val shortCuts = optionList.filter { it.isShortcut }
            if (shortCuts.count() == 8 && isChecked) {
                toastShort(getString(R.string.feature_search_filter_save_individual_shortcut))
                return false
            }
        }
        return true
    }
}
