package com.netease.buff.market.filters.ui.taggedItem

import app.market.filterconfig.TextSource
import com.netease.buff.market.search.model.TaggedItemCategoryGroup

/**
 * Base of the sticker, patch and e-sports pickers: [TaggedItemPickerActivity] with the category
 * group held in [tagFilterGroup] and hooks for the chosen-items panel.
 */
abstract class TaggedItemPickerBaseActivity<ITEM : TextSource> : TaggedItemPickerActivity<ITEM>() {

    /** The tabs of the picker; set in init() before setupTabs(). */
    abstract var tagFilterGroup: TaggedItemCategoryGroup

    override fun getCategoryGroup(): TaggedItemCategoryGroup = tagFilterGroup

    /** Whether the items show their category tag. */
    open val categoryTagsEnabled: Boolean = false

    /** Columns of the item list. */
    open val columnCount: Int = 1

    /** Wires the chosen-items panel; subclasses do it once, on the first call. */
    protected open fun setupRecyclerView() {}

    /** Hides the chosen-items panel, then clears the choice. */
    protected open fun scheduleRefresh() {
        hideSelectedContainer()
    }

    /** Shows the items matching [filters] (key to value) in the list. */
    protected open fun applyFilterSelection(filters: Map<String, String>) {}
}
