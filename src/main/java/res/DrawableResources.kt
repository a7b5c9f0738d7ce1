package res

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object DrawableResources {
    const val key_outline_33 = R.drawable.key_outline_33
}
