package res

import com.netease.buff.R

/**
 * Dimensions under the names the code reads them by, joined to the one app `R`.
 */
object MarketDimens {
    const val draggingElevation = R.dimen.dragging_elevation
    const val restingElevation = R.dimen.resting_elevation
}
