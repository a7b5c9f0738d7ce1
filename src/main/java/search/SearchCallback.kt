package search

import com.netease.buff.core.BaseFragment
import filtering.FilterHelperContract

/**
 * A filter bar's callback owned by [fragment]: it takes results while the fragment is not
 * finishing; the owner implements [onSearch].
 */
abstract class SearchCallback(private val fragment: BaseFragment) : FilterHelperContract {
    override fun isActive(): Boolean = !fragment.finishing
}
