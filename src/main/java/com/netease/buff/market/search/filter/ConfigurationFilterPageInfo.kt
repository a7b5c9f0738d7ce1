package com.netease.buff.market.search.filter

import app.market.filterconfig.FilterCategoryWrapper
import app.market.filterconfig.FilterConfigurationItem
import app.market.filterconfig.FilterOrigin
import com.netease.buff.market.search.model.FilterOptionItem

/**
 * The page of saved filter configurations: the user's [options] saved for [origin] (null until
 * they are fetched), the rows built from them ([configurationItems]) and the applied one
 * ([selectedId]).
 */
class ConfigurationFilterPageInfo(pageId: String, wrapper: FilterCategoryWrapper) : ChoicesFilterPageInfo(pageId, wrapper) {

    /** Where the saved configurations of this page belong. */
    var origin: FilterOrigin? = null

    /** Same as [origin]. */
    val filterOrigin: FilterOrigin? get() = origin

    /** Same as [origin]. */
    val configurationOrigin: FilterOrigin? get() = origin

    /** The saved configurations, or null while they were never fetched. */
    var options: MutableList<FilterOptionItem>? = null

    /** The rows shown for [options], built once from them. */
    var configurationItems: MutableList<FilterConfigurationItem>? = null

    /** The id of the applied configuration. */
    var selectedId: String? = null

    /** Same as [selectedId]. */
    var selection: String?
        get() = selectedId
        set(value) {
            selectedId = value
        }

    override fun clear() {
        super.clear()
        selectedId = null
    }
}
