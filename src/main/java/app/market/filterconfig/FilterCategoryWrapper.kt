/*
 * Pairs a filter category with its config as one list item. Its identity comes from data-class
 * equality over both values, and its validity comes from the category alone.
 */
package app.market.filterconfig

import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterCategoryConfig
import ue.UniqueIdentifiable

data class FilterCategoryWrapper(val filterCategory: FilterCategory, val filterCategoryConfig: FilterCategoryConfig): UniqueIdentifiable {
    /** Same as [filterCategory]. */
    val category: FilterCategory get() = filterCategory

    /** Same as [filterCategoryConfig]. */
    val config: FilterCategoryConfig get() = filterCategoryConfig

    override fun isValid(): Boolean {
        return filterCategory.isValid()
    }
}
