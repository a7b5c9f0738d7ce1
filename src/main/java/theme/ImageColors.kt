package theme

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object ImageColors {
    const val image_place_holder = R.color.image_place_holder
}
