package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object ViewIds {
    const val fragmentContainer = R.id.fragmentContainer
    const val menuItemText = R.id.menuItemText
    const val sideList = R.id.sideList
    const val viewPager = R.id.viewPager
}
