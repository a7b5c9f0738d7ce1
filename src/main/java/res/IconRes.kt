package res

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object IconRes {
    const val coverPlaceholder = R.drawable.cover_placeholder
    const val hotTag = R.drawable.hot_tag
    const val newTag = R.drawable.new_tag
    const val toolbarIcon = R.drawable.toolbar_icon
}
