package filtering

import androidx.fragment.app.Fragment

/**
 * A [FilterHelperContract] of a list [fragment]: it takes results while the fragment is added, and
 * hands each search on as [onFilterChanged] (the filter bar's text, then the filters).
 */
abstract class FilterListener(private val fragment: Fragment) : FilterHelperContract {

    abstract fun onFilterChanged(toastText: String?, filters: Map<String, String>)

    override fun isActive(): Boolean = fragment.isAdded

    override fun onSearch(text: String?, filters: Map<String, String>) = onFilterChanged(text, filters)
}
