package res

import com.netease.buff.R

/**
 * Layouts under the names the code reads them by, joined to the one app `R`.
 */
object LayoutRes {
    const val BUFF_LOADING_VIEW = R.layout.buff_loading_view
    const val BUFF_LOADING_VIEW_COMPACT = R.layout.buff_loading_view_compact
    const val keyboardKey = R.layout.keyboard_key
    const val store_stats_period_item = R.layout.store_stats_period_item
}
