/*
 * Hosts a market filter panel for stickers: a grid of text choices, an optional "wearless"
 * checkbox, and a sticker slot list with a fixed-position toggle and a count summary. bindFilter
 * must run first because it sets the lateinit FilterSection that every handler reads and writes.
 * Choice taps, slot edits, picker results and checkbox toggles all write into that section's
 * choicesByFilterKey and taggedItems, then report it through the FilterChoiceListener. Checkbox
 * listeners are removed before the code sets their state, and each handler compares against a
 * cached or adapter state, so changes made by code are not reported as user actions.
 */
package com.netease.buff.market.filters.ui.sticker

import app.filter.ui2.ChoiceAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.filters.ui.text.ChoiceItemDecoration
import com.netease.buff.market.filters.ui.text.TextChoicesView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.FilterSection
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.databinding.ChoiceItemTextBinding as ChoiceItemBinding
import com.netease.buff.databinding.StickerFilterBinding
import extensions.activityLaunchable
import extensions.appendSpanned
import extensions.appendWithSpans
import util.getColor
import util.getString
import extensions.gone
import util.layoutInflater
import utils.toast
import extensions.spToPx
import extensions.visible
import app.search.filter.FilterChoiceListener
import statsresources.ColorResources
import res.StringResources

class StickerFilterView(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Inflates into this view as its parent, so the first access also attaches the layout.
     */
    private val binding by lazy { StickerFilterBinding.inflate(LayoutInflater.from(getContext()), this) }

    private var defaultChoice: Choice? = null
    private var wearlessChecked = false
    private var filterContract: FilterChoiceListener? = null
    private lateinit var filterPageInfo: FilterSection
    /**
     * Selection key for the choice grid, taken from the first group in bindFilter, or "tag_ids"
     * when there are no groups.
     */
    private var filterKey = ""
    private val wearlessStickerKey = "wearless_sticker"
    private var gameId = ""

    init {
        // Reading binding here forces inflation during construction, so the root fills this layout
        // from the start.
        binding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private val choiceAdapter: ChoiceAdapter by lazy {
        // Stores the tapped choice as the only selection for filterKey. Choosing the custom
        // sticker choice while no slot holds a sticker stores an empty set instead, so an empty
        // custom choice adds no filter. Only after that are the sections, the wearless state and
        // the listener updated.
        ChoiceAdapter { choice, fromUser ->
            val pageInfo = filterPageInfo
            pageInfo.choicesByFilterKey[filterKey] = mutableSetOf(choice)
            if (choice.key == FilterHelper.getStickerCustomChoice().key && pageInfo.taggedItems.values.filterNotNull().isEmpty()) {
                pageInfo.choicesByFilterKey[filterKey] = mutableSetOf()
            }
            updateSectionVisibility(choice)
            selectChoice(choice)
            filterContract?.onChoicesSelected(pageInfo, fromUser)
        }
    }

    private val stickerAdapter: StickerSelectAdapter by lazy {
        StickerSelectAdapter(
            binding.stickersChoices, contract = object : StickerSelectAdapter.StickerSelectListener {
                override fun onItemCleared(pos: Int) {
                    updateSummary()
                }

                override fun onSelectionChanged(fixedPosition: Boolean, selectedStickers: Map<Int, TaggedItem?>) {
                    applyStickerSelection(fixedPosition, selectedStickers)
                }

                override fun onSlotSelected(pos: Int, selectedStickers: Map<Int, TaggedItem?>) {
                    // The picker result counts as fixed-position when a concrete slot was tapped
                    // (pos other than -1). The adapter is refreshed because its slots changed
                    // outside it.
                    StickerPickerActivity.launch(
                        context.activityLaunchable,
                        gameId,
                        pos,
                        filterPageInfo.addCategoryTag,
                        selectedStickers,
                        { stickers ->
                            applyStickerSelection(pos != -1, stickers, true)
                        },
                    )
                }
            }, allowCopy = true
        )
    }

    /**
     * filterKey and gameId are assigned before setupChoices, because it reads filterKey to find
     * the existing selection.
     */
    fun bindFilter(
        gameId: String, config: FilterCategory, contract: FilterChoiceListener, filterPageInfo: FilterSection,
        contentWidth: Int, contentHeight: Int
    ) {
        this.filterPageInfo = filterPageInfo

        if (config.name.isBlank()) {
            binding.stickerTitle.gone()
        } else {
            binding.stickerTitle.visible()
            binding.stickerTitle.text = config.name
        }

        // init sticker selection
        val isFixed = filterPageInfo.taggedItemsPositionFixed
        val tagItems = filterPageInfo.taggedItems
        val key = config.groups.getOrNull(0)?.key ?: "tag_ids"
        this.filterContract = contract
        this.filterKey = key
        this.gameId = gameId

        setupChoices(config, filterPageInfo, contentWidth, contentHeight)
        updateStickerPanel(isFixed, tagItems)
    }

    @SuppressLint("InflateParams")
    private fun setupChoices(config: FilterCategory, filterPageInfo: FilterSection, contentWidth: Int, contentHeight: Int) {
        // The wearless group is removed from the grid because the checkbox shows it instead.
        val newConfig = config.copy(groups = config.groups.filter { it.key != wearlessStickerKey }.toMutableList())

        val parent = ChoiceItemBinding.inflate(layoutInflater).root
        // Space for columns excludes the grid's horizontal padding and the title's minimum height.
        val columnCount = TextChoicesView.calculateColumnCount(
            newConfig,
            parent,
            contentWidth - (binding.filterByStickerOrNot.paddingStart + binding.filterByStickerOrNot.paddingEnd),
            contentHeight - binding.stickerTitle.minHeight
        )

        // The adapter, grid manager and decoration are installed only once, so the column count
        // from the first bind stays for later binds.
        if (binding.filterByStickerOrNot.adapter == null) {
            binding.filterByStickerOrNot.adapter = choiceAdapter
            binding.filterByStickerOrNot.layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)

            binding.filterByStickerOrNot.addItemDecoration(
                ChoiceItemDecoration(newConfig, TextChoicesView.horizontalGap, TextChoicesView.verticalGap, columnCount)
            )
        }

        if (newConfig.groups.isNotEmpty()) {
            binding.filterByStickerOrNot.visible()

            // The first choice of the wearless group becomes the value the checkbox selects, and
            // its name becomes the checkbox label.
            val defaultGroup = config.groups.firstOrNull { it.key == wearlessStickerKey }
            defaultGroup?.choices?.firstOrNull()?.let {
                defaultChoice = it
                binding.wearlessStickerCheckButton.text = it.name
            }
            val existingChoice = filterPageInfo.choicesByFilterKey[filterKey]?.firstOrNull()
            // With nothing stored yet, the grid starts on the custom sticker choice of the first
            // group, if it has one.
            val selectedChoice = existingChoice ?: newConfig.groups.firstOrNull()
                ?.choices?.firstOrNull { it.key == FilterHelper.getStickerCustomChoice().key }
            if (selectedChoice != null) {
                updateSectionVisibility(selectedChoice)
                // The listener is detached while the state is set, and wearlessChecked is then
                // synced so the next real toggle can be told apart from this one.
                binding.wearlessStickerCheckButton.setOnCheckedChangeListener(null)
                updateWearlessCheckbox(selectedChoice)
                wearlessChecked = binding.wearlessStickerCheckButton.isChecked
                binding.wearlessStickerCheckButton.setOnCheckedChangeListener { button, isChecked ->
                    onWearlessCheckedChanged(filterPageInfo, button, isChecked)
                }
            }
            choiceAdapter.bind(newConfig, filterPageInfo, selectedChoice)
        } else {
            binding.filterByStickerOrNot.gone()
        }
    }

    fun updateSummary() {
        val maxSize = stickerAdapter.getMaxCount()
        val occupiedSize = stickerAdapter.getSelectedCount()

        // Builds "label  occupied / max", with a 13sp label and an 11sp count in separate colors.
        // For example, 2 of 5 slots filled gives the label, two spaces, then "2 / 5".
        binding.customStickerTitle.text = SpannableStringBuilder().apply {
            appendWithSpans(this@StickerFilterView.getString(StringResources.stickerSummaryLabel), arrayOf<CharacterStyle>(AbsoluteSizeSpan(resources.spToPx(13)), ForegroundColorSpan(this@StickerFilterView.getColor(ColorResources.summaryLabelColor))))
            appendSpanned(" ")
            appendWithSpans(" $occupiedSize / $maxSize", arrayOf<CharacterStyle>(AbsoluteSizeSpan(resources.spToPx(11)), ForegroundColorSpan(this@StickerFilterView.getColor(ColorResources.summaryCountColor))))
        }
    }

    /**
     * Takes the mode and stickers from the caller and pushes them into the adapter, then refreshes
     * the summary. The listener is detached while the toggle is set, so the change is not treated
     * as a user switch.
     */
    fun updateStickerPanel(isFixedPosition: Boolean, selectedStickers: Map<Int, TaggedItem?>) {
        // disable listener to avoid duplicate callbacks
        binding.stickerPositionCheckButton.setOnCheckedChangeListener(null)
        binding.stickerPositionCheckButton.isChecked = isFixedPosition
        binding.stickerPositionCheckButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onStickerPositionCheckedChanged(buttonView, isChecked)
        }

        binding.stickersChoices.apply {
            if (adapter == null) {
                adapter = stickerAdapter
                layoutManager = LinearLayoutManager(this@StickerFilterView.context)
            }
        }
        stickerAdapter.switchMode(isFixedPosition, selectedStickers)
        updateSummary()
    }

    fun selectChoice(selectedChoice: Choice?) {
        updateFilterForChoice(selectedChoice)
        updateWearlessCheckbox(selectedChoice)
    }

    /**
     * A choice allows the wearless option only when a wearless default exists and the choice key
     * is neither null nor "empty".
     */
    fun isSelectableChoice(selectedChoice: Choice?) = defaultChoice != null && selectedChoice != null && selectedChoice.key != nullChoiceId && selectedChoice.key != "empty"

    /**
     * putAll merges the stickers into the existing slots, so keys absent from the map keep their
     * old values. Any non-null sticker makes the custom choice the selection; all null clears it.
     * The wearless state is then rechecked against the grid's current choice.
     */
    fun applyStickerSelection(fixedPosition: Boolean, stickers: Map<Int, TaggedItem?>, updateStickerAdapter: Boolean = false) {
        val pageInfo = filterPageInfo
        pageInfo.taggedItemsPositionFixed = fixedPosition
        pageInfo.taggedItems.putAll(stickers)
        if (pageInfo.taggedItems.values.filterNotNull().isEmpty()) {
            pageInfo.choicesByFilterKey[filterKey] = mutableSetOf()
        } else {
            pageInfo.choicesByFilterKey[filterKey] = mutableSetOf(FilterHelper.getStickerCustomChoice())
        }
        selectChoice(choiceAdapter.selectedChoice)
        filterContract?.onChoicesSelected(pageInfo)
        if (updateStickerAdapter) {
            stickerAdapter.switchMode(fixedPosition, pageInfo.taggedItems)
        }
        updateSummary()
    }

    /**
     * The sticker summary, slot list and position toggle appear only while the custom sticker
     * choice is selected.
     */
    private fun updateSectionVisibility(choice: Choice) {
        if (choice.key == FilterHelper.getStickerCustomChoice().key) {
            binding.customStickerTitle.visible()
            binding.stickersChoices.visible()
            binding.stickerPositionCheckButton.visible()
        } else {
            binding.customStickerTitle.gone()
            binding.stickersChoices.gone()
            binding.stickerPositionCheckButton.gone()
        }
    }

    /**
     * The checkbox is checked only when a wearless selection is stored and the choice is not a
     * custom sticker with empty slots. Hiding it also unchecks it.
     */
    private fun updateWearlessCheckbox(selectedChoice: Choice?) {
        val pageInfo = filterPageInfo
        val selectedDefaultChoice = pageInfo.choicesByFilterKey[wearlessStickerKey]?.firstOrNull()
        val isSelectableChoice = isSelectableChoice(selectedChoice)

        if (isSelectableChoice) {
            binding.wearlessStickerCheckButton.visible()
            val isSelectEmptyCustomSticker = selectedChoice?.key == "custom_sticker" && pageInfo.taggedItems.values.filterNotNull().isEmpty()
            binding.wearlessStickerCheckButton.isChecked = !isSelectEmptyCustomSticker && selectedDefaultChoice != null
        } else {
            binding.wearlessStickerCheckButton.gone()
            binding.wearlessStickerCheckButton.isChecked = false
        }
    }

    /**
     * Clears the wearless selection for a null key, "empty", or a "custom_sticker" choice with no
     * stickers. Any other key leaves it unchanged.
     */
    private fun updateFilterForChoice(selectedChoice: Choice?) {
        when (selectedChoice?.key) {
            nullChoiceId, null -> {
                filterPageInfo.choicesByFilterKey[wearlessStickerKey] = mutableSetOf()
            }

            "custom_sticker" -> {
                if (filterPageInfo.taggedItems.values.filterNotNull().isEmpty()) {
                    filterPageInfo.choicesByFilterKey[wearlessStickerKey] = mutableSetOf()
                }
            }

            "empty" -> {
                filterPageInfo.choicesByFilterKey[wearlessStickerKey] = mutableSetOf()
            }

        }
    }

    private fun onWearlessCheckedChanged(pageInfo: FilterSection, buttonView: CompoundButton, isChecked: Boolean) {
        // ignore programmatic triggers
        if (isChecked == wearlessChecked) return
        // filter page info not bound yet
        if (!::filterPageInfo.isInitialized) return

        if (isChecked) {
            // current choice does not allow the wearless option
            if (!isSelectableChoice(choiceAdapter.selectedChoice)) {
                binding.wearlessStickerCheckButton.isChecked = false
                binding.wearlessStickerCheckButton.gone()
                wearlessChecked = false
                return
            }
            // should not select any custom choice without tagged items.
            val choice = choiceAdapter.selectedChoice
            if (choice?.key == "custom_sticker" && pageInfo.taggedItems.values.filterNotNull().isEmpty()) {
                binding.wearlessStickerCheckButton.toast(this@StickerFilterView.getString(StringResources.customStickerEmptyHint))
                binding.wearlessStickerCheckButton.isChecked = false
                wearlessChecked = false
                return
            }
            // checked, make selection
            if (defaultChoice == null) {
                pageInfo.choicesByFilterKey[wearlessStickerKey] = mutableSetOf()
            } else {
                pageInfo.choicesByFilterKey[wearlessStickerKey] = mutableSetOf(defaultChoice!!)
            }
            filterContract?.onChoicesSelected(pageInfo)
        } else {
            // not checked, remove selection
            pageInfo.choicesByFilterKey[wearlessStickerKey] = mutableSetOf()
            filterContract?.onChoicesSelected(pageInfo)
        }
        wearlessChecked = isChecked
    }

    private fun onStickerPositionCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // ignore programmatic triggers
        if (isChecked == stickerAdapter.isFixedPosition()) return

        // Fixed-position mode is refused when more than four slots are filled. For example, with 5
        // stickers the toggle is set back and a hint is shown.
        if (isChecked && stickerAdapter.getSelectedCount() > 4) {
            binding.stickerPositionCheckButton.isChecked = false
            toast(this@StickerFilterView.getString(StringResources.stickerLimitHint))
            return
        }

        stickerAdapter.setFixedMode(isChecked)
        updateSummary()
        // The filter is rewritten only when some slot holds a sticker. Otherwise only the adapter
        // and the summary change.
        if (stickerAdapter.getSlots().values.filterNotNull().isNotEmpty()) {
            applyStickerSelection(stickerAdapter.isFixedPosition(), stickerAdapter.getSlots())
        }
    }

    companion object {
        /**
         * Holds null, so each comparison against it acts as a null check on the choice key.
         */
        private val nullChoiceId = null
    }
}
