package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object Ids {
    const val choiceText = R.id.choiceText
    const val searchFragmentContainer = R.id.searchFragmentContainer
    const val search_bar_secondary = R.id.secondaryIcon
    const val toolbar = R.id.toolbar
}
