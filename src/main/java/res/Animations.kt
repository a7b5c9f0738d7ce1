package res

import com.netease.buff.R

/**
 * Animations under the names the code reads them by, joined to the one app `R`.
 */
object Animations {
    const val none = R.anim.none
}
