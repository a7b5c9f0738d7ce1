package resources

import com.netease.buff.R

/**
 * Animations under the names the code reads them by, joined to the one app `R`.
 */
object AnimRes {
    const val FILTER_TRANSITION = R.anim.filter_transition
    const val activityExit = R.anim.activity_exit
    const val exitTransition = R.anim.exit_transition
}
