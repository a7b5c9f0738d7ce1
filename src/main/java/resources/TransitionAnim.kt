package resources

import com.netease.buff.R

/**
 * Animations under the names the code reads them by, joined to the one app `R`.
 */
object TransitionAnim {
    const val enter = R.anim.enter
    const val exit = R.anim.exit
}
