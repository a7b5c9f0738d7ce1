/*
 * Callback that reports the chosen filter options and can ask for an immediate search.
 */
package app.search.filter

import com.netease.buff.market.search.filter.FilterPageInfo

interface FilterChoiceListener {
    /**
     * 当用户选定筛选项时调用
     * @param performSearch 是否希望立即执行搜索操作
     */
    fun onChoicesSelected(filterPageInfo: FilterPageInfo, performSearch: Boolean = false)
}
