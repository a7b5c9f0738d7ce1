package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object IdRes {
    const val delete = R.id.delete
    const val loadingBigTextView = R.id.loadingBigTextView
    const val loadingIconView = R.id.loadingIconView
    const val loadingTextView = R.id.loadingTextView
    const val menu_remove_bookmark = R.id.menu_remove_bookmark
    const val menu_top = R.id.menu_top
}
