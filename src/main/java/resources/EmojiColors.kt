package resources

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object EmojiColors {
    const val normal = R.color.normal
    const val selected = R.color.selected
}
