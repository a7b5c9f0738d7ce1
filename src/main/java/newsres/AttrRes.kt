package newsres

import com.netease.buff.R

/**
 * Theme attributes under the names the code reads them by, joined to the one app `R`.
 */
object AttrRes {
    const val listItemBackground = R.attr.listItemBackground
}
