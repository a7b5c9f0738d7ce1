package resources

import com.netease.buff.R

/**
 * Animations under the names the code reads them by, joined to the one app `R`.
 */
object AnimationRes {
    const val pageTransition = R.anim.page_transition
}
